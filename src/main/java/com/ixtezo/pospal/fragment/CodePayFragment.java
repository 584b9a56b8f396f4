/*
 * Runs the cash-register screen: a twelve-key pad edits a text amount, and the amount is capped by
 * a per-user limit. The collect button then either opens the QR scanner to charge a customer's
 * code, or shows a channel dialog that asks the server for a QR code to display. onActivityCreated
 * calls initView, which calls initData. Scanner and note results come back through
 * onActivityResult, told apart by two request codes. When CodePayActivity.fromThirdAPP is set, the
 * amount is prefilled and scanning starts at once; a successful charge then hands a result to the
 * calling app and clears CodePayActivity's static fields.
 */
package com.ixtezo.pospal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.CaptureActivity;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.NotesPageActivity;
import com.ixtezo.pospal.activity.PayResultActivity;
import com.ixtezo.pospal.activity.ShowCodeActivity;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.util.CommonUtil;
import com.ixtezo.pospal.view.FontButton;
import com.ixtezo.pospal.view.MGridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
  * @ClassName CodePayFragment<br>
  * @Description 二维码收款<br>
  *
 */
public class CodePayFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Argument keys: the two strings come from the two-string factory, and the section number is
     * read back in onAttach and onHiddenChanged.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The two request codes must differ, because onActivityResult uses them to tell a scanner
     * result from an edited note.
     */
    private static final int REQUEST_CODE_SCAN = 4001; 
    private static final int REQUEST_NOTE = 1000;
    private TextView pay_welcome_text;
    private TextView pay_way_text;
    private TextView renminbi_text;
    private Button button_1;
    /**
     * Filled from btn_str in initData.
     */
    private List<String> num_list = new ArrayList<String>();
    /**
     * Twelve key labels in keypad order, ending with the decimal point, zero and the delete key.
     */
    private String[] btn_str = new String[] { "1", "2", "3", "4", "5", "6",
            "7", "8", "9", ".", "0","删除" };
    /**
     * Set once from the grid's measured width by the pre-draw listener registered in initData.
     */
    private int gridViewWidth = 0;

    private View view;
    private FontButton receive_btn1;
    private FontButton receive_btn2;
    private FontButton receive_btn3;
    private FontButton receive_btn4;
    private FontButton receive_btn5;
    private FontButton receive_btn6;
    private FontButton receive_btn7;
    private FontButton receive_btn8;
    private FontButton receive_btn9;
    private FontButton receive_btn10;
    private FontButton receive_btn11;
    private FontButton receive_btn12;
    private FontButton receive_btn13;
    private Button receive_btn;
    private TextView receive_mone_input;
    private ImageView note_image;
    private TextView note_text;
    private TextView note_title;
    private LinearLayout code_pay_text;
    private GridLayout code_pay_grid;
    private AppAction appAction;
    /**
     * Built on the first showAddPayTypeDialog call and reused on later calls.
     */
    private Dialog PayTypeDialog;
    /**
     * Ceiling that calculate compares each edited amount against; initData sets it to 50000 when
     * the user's limit is 0.
     */
    private double amountLimit;

    private OnFragmentInteractionListener mListener;
    /**
     * Extra key under which the scanner activity returns the decoded text.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    private String mParam1;
    private String mParam2;

    /**
     * Stores only the two strings, so onAttach's getInt of the section number falls back to
     * Bundle's default of 0.
     */
    public static CodePayFragment newInstance(String param1, String param2) {
        CodePayFragment fragment = new CodePayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory that stores the section number onAttach reports to CodePayActivity.
     */
    public static CodePayFragment newInstance(int sectionNumber) {
        CodePayFragment fragment = new CodePayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public CodePayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // One AppActionImpl per fragment, bound to the host activity and used by both request
        // senders.
        appAction = new AppActionImpl(getActivity());
        Log.d("ixtezo", "CodePayFragment onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView can run here because getView() then returns the layout that onCreateView
        // inflated earlier in the lifecycle.
        initView();
        Log.d("ixtezo", "CodePayFragment onActivityCreated");
    }

    public void initView() {
        view = this.getView();
        SysHelp.getDisplayDip(getActivity());
        code_pay_text = (LinearLayout) view
                .findViewById(R.id.code_pay_money_text);
        Log.d("ixtezo",
                "height:" + code_pay_text.getLayoutParams().height);
        Log.d("ixtezo", "width:" + code_pay_text.getLayoutParams().width);

        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point p = SysHelp.getDisplaySize(display);
        Log.d("ixtezo", "x:" + p.x + "  y:" + p.y);
        // The amount panel takes half of the height left over after a square keypad; e.g. a
        // 1080×1920 screen gives (1920 − 1080) / 2 = 420 px.
        ViewGroup.LayoutParams params = code_pay_text.getLayoutParams();
        params.height = (p.y - p.x) / 2;
        code_pay_text.setLayoutParams(params);

        code_pay_grid = (GridLayout) view.findViewById(R.id.code_pay_grid);
        ViewGroup.LayoutParams gridParams = code_pay_grid.getLayoutParams();
        // The keypad grid is forced square at the full screen width, e.g. 1080×1080 px.
        gridParams.height = p.x;
        gridParams.width = p.x;
        code_pay_grid.setLayoutParams(gridParams);

        receive_mone_input = (TextView) view
                .findViewById(R.id.receive_mone_input);
        pay_welcome_text = (TextView) view.findViewById(R.id.pay_welcome_text);
        pay_way_text = (TextView) view.findViewById(R.id.pay_way_text);
        note_text = (TextView) view.findViewById(R.id.note_text);
        note_title = (TextView) view.findViewById(R.id.note_title);
        renminbi_text = (TextView) view.findViewById(R.id.renminbi);
        note_image = (ImageView) view.findViewById(R.id.note_image);
        receive_btn = (Button) view.findViewById(R.id.receive_btn);
        receive_btn1 = (FontButton) view.findViewById(R.id.receive_btn1);
        receive_btn2 = (FontButton) view.findViewById(R.id.receive_btn2);
        receive_btn3 = (FontButton) view.findViewById(R.id.receive_btn3);
        receive_btn4 = (FontButton) view.findViewById(R.id.receive_btn4);
        receive_btn5 = (FontButton) view.findViewById(R.id.receive_btn5);
        receive_btn6 = (FontButton) view.findViewById(R.id.receive_btn6);
        receive_btn7 = (FontButton) view.findViewById(R.id.receive_btn7);
        receive_btn8 = (FontButton) view.findViewById(R.id.receive_btn8);
        receive_btn9 = (FontButton) view.findViewById(R.id.receive_btn9);
        receive_btn10 = (FontButton) view.findViewById(R.id.receive_btn10);
        receive_btn11 = (FontButton) view.findViewById(R.id.receive_btn11);
        receive_btn12 = (FontButton) view.findViewById(R.id.receive_btn12);
        receive_btn13 = (FontButton) view.findViewById(R.id.receive_btn13);

        // Every keypad key routes to onClick, which passes any view other than the collect button
        // and the note views to calculate; each key must therefore carry a tag.
        receive_btn1.setOnClickListener(this);
        receive_btn2.setOnClickListener(this);
        receive_btn3.setOnClickListener(this);
        receive_btn4.setOnClickListener(this);
        receive_btn5.setOnClickListener(this);
        receive_btn6.setOnClickListener(this);
        receive_btn7.setOnClickListener(this);
        receive_btn8.setOnClickListener(this);
        receive_btn9.setOnClickListener(this);
        receive_btn10.setOnClickListener(this);
        receive_btn11.setOnClickListener(this);
        receive_btn12.setOnClickListener(this);
        receive_btn13.setOnClickListener(this);

        receive_btn.setOnClickListener(this);
        // Stays disabled until calculate produces a nonzero amount that neither starts nor ends
        // with a decimal point.
        receive_btn.setEnabled(false);

        note_image.setOnClickListener(this);
        note_title.setOnClickListener(this);
        initData();
    }

    public void initData() {
        pay_welcome_text.setText(getText(R.string.hello) + ", "
                + getUser().getOpName());
        if (CommonConstant.CODE_PAY.equals(getUser().getPayWay())) {
            pay_way_text.setText(getText(R.string.code_pay_mode));
        } else {
            pay_way_text.setText(getText(R.string.scan_pay_mode));
        }

        // Clearing first keeps a repeated initData call from appending a second set of twelve
        // labels.
        if (num_list.size() > 0) {
            num_list.clear();
        }
        for (int i = 0; i < btn_str.length; i++) {
            num_list.add(btn_str[i]);
        }
        // A non-empty default currency replaces the currency label and enlarges it to 30sp.
        String currency = getUser().getDefaultCurrency();
        if (currency != null && !"".equals(currency)) {
            renminbi_text.setText(currency);
            renminbi_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        }

        // The measured width is only known after layout, so it is read just before the first draw.
        ViewTreeObserver vto = code_pay_grid.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                gridViewWidth = code_pay_grid.getMeasuredWidth();
                // item的宽
                int itemWidth = gridViewWidth / 3;
                // 计算每个item内部图片的宽
                int pxImageWidth = SysHelp
                        .px2dip(getActivity(), itemWidth / 4);

                // The listener removes itself so it runs once; returning true lets that draw go
                // ahead.
                code_pay_grid.getViewTreeObserver().removeOnPreDrawListener(
                        this);
                return true;
            }
        });
        // 设置最大金额
        int amount_Limit = getUser().getAmountLimit();
        // A stored limit of 0 means the default of 50000 applies.
        amountLimit = amount_Limit == 0 ? 50000 : (double)amount_Limit;
        
        // When the screen was opened by another app, initData starts the scan flow straight away.
        if (CodePayActivity.fromThirdAPP) {
            initThirdAPP();
        }
        
    }
    
    public void initThirdAPP() {
        // The amount is copied in as given, without passing through calculate.
        receive_mone_input.setText(CodePayActivity.amount);
        Intent intent = new Intent(getActivity(),
                CaptureActivity.class); // 扫描二维码

        // The scan result reaches onActivityResult under REQUEST_CODE_SCAN, which adds
        // CodePayActivity.orderNo to the charge.
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("ixtezo", "CodePayFragment onCreateView");
        return inflater.inflate(R.layout.fragment_code_pay, container, false);
    }

    /**
     * Forwards the URI only when a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        Log.d("ixtezo", "onButtonPressed");
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a CodePayActivity, or the cast below throws ClassCastException; it is
        // told which section is now showing.
        super.onAttach(activity);
        ((CodePayActivity) activity).onSectionAttached(getArguments().getInt(
                ARG_SECTION_NUMBER));
        Log.d("ixtezo", "CodePayFragment onAttach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a fragment that is becoming visible again reports its section to the activity.
        if (!hidden) {
            ((CodePayActivity) getActivity()).onSectionAttached(getArguments()
                    .getInt(ARG_SECTION_NUMBER));
        }
        // Runs on every hide and show, so the mode label follows the current getPayWay value.
        if (CommonConstant.CODE_PAY.equals(getUser().getPayWay())) {
            pay_way_text.setText(getText(R.string.code_pay_mode));
        } else {
            pay_way_text.setText(getText(R.string.scan_pay_mode));
        }
        Log.d("ixtezo", "CodePayFragment onHiddenChanged");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("ixtezo", "CodePayFragment onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener keeps the detached activity from being referenced.
        mListener = null;
        Log.d("ixtezo", "CodePayFragment onDetach");
    }

    /**
     * 根据点击的按键更新输入金额
     * 
     * @param v
     *            当前点击的view
     */
    private void calculate(View v) {
        // Builds the new amount string afterStr from the current text and the key's tag, and
        // computes exp as the value checked against amountLimit.
        String preStr = receive_mone_input.getText().toString().trim(); // 读取已有的
        double exp;
        String afterStr;
        String commond = v.getTag().toString();
        // Delete key: "12.5" becomes "12.", while a single character or empty text becomes "0".
        if ("rollback".equals(commond)) {
            if (preStr.length() == 1 || TextUtils.isEmpty(preStr)) {
                preStr = "0";
                afterStr = preStr;
                exp = Double.parseDouble(afterStr);
            } else {
                afterStr = preStr.substring(0, preStr.length() - 1);
                exp = Double.parseDouble(afterStr);
            }
            receive_mone_input.setText(afterStr);
            Double.parseDouble(afterStr);
        } else if ("clear".equals(commond)) {
            // The clear command resets the amount to "0".
            preStr = "0";
            afterStr = preStr;
            exp = Double.parseDouble(afterStr);
            receive_mone_input.setText(afterStr);
            Double.parseDouble(afterStr);
        } else {
            // A second decimal point is ignored: "3.5" stays "3.5", while "3" becomes "3.".
            if (".".equals(commond)) { // 点击了。
                exp = Double.parseDouble(preStr);
                if (preStr.indexOf(".") > -1) {
                    afterStr = preStr;
                    receive_mone_input.setText(afterStr);
                    Double.parseDouble(afterStr);
                } else {
                    afterStr = preStr + commond;
                    Double.parseDouble(preStr);
                }
            } else {
                // exp is the plain concatenation, e.g. "12.34" with "5" gives 12.345, even when
                // afterStr below keeps only two decimals.
                exp = Double.parseDouble(preStr + commond);
                // Zero-valued text: "0" with "5" becomes "5", dropping the leading zero, and "0.0"
                // with "5" becomes "0.05".
                if (Double.parseDouble(preStr) == 0) {
                    if (preStr.indexOf(".") > 0) {
                        // When two decimals are already present, the new digit replaces the last
                        // one, e.g. "0.00" with "3" gives "0.03".
                        if (preStr.indexOf(".") == preStr.length() - 3) {
                            afterStr = preStr.substring(0, preStr.length() - 1)
                                    + commond;
                            Double.parseDouble(afterStr);
                        } else {
                            afterStr = preStr + commond;
                        }
                    } else {
                        afterStr = "" + commond;
                    }
                    Double.parseDouble(afterStr);
                } else { // 不为 0
                    // Nonzero text keeps two decimals the same way ("12.34" with "5" gives
                    // "12.35"); without a decimal point the digit is appended ("12" with "5" gives
                    // "125").
                    if (preStr.indexOf(".") > 0) {
                        if (preStr.indexOf(".") == preStr.length() - 3) {
                            afterStr = preStr.substring(0, preStr.length() - 1)
                                    + commond;
                            Double.parseDouble(afterStr);
                        } else {
                            afterStr = preStr + commond;
                            Double.parseDouble(afterStr);
                        }
                    } else if (preStr.length() == 16) {
                        preStr = preStr.substring(0, preStr.length() - 1)
                                + commond;
                        afterStr = preStr + commond;
                        Double.parseDouble(afterStr);
                    } else {
                        afterStr = preStr + commond;
                        Double.parseDouble(afterStr);
                    }
                }
            }
        }
        // An amount over the limit is rejected by redisplaying preStr, e.g. "5000" with "1" gives
        // exp 50001, which is over 50000, so "5000" stays on screen.
        if (exp > amountLimit) {
            receive_mone_input.setText(preStr);
            Double.parseDouble(preStr);
            // The toast shows the limit with no decimals followed by the currency unit, e.g. "
            // 50000 ".
            Toast.makeText(getActivity(), getText(R.string.max_amount_limit) + String.format(" %.0f " + getText(R.string.money_unit), amountLimit) + "！", Toast.LENGTH_SHORT).show();
        } else {
            receive_mone_input.setText(afterStr);
        }
        // The collect button's state is judged on afterStr: "12." or ".5" disable it, "0.00"
        // disables it because it parses to 0, and "0.5" enables it.
        if (afterStr.indexOf(".") == 0
                || afterStr.indexOf(".") == afterStr.length() - 1) {
            receive_btn.setEnabled(false);
        } else {
            if (Double.parseDouble(afterStr) == 0) {
                receive_btn.setEnabled(false);
            } else {
                receive_btn.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Scan mode opens the camera to read the customer's code; any other mode shows the channel
        // dialog for a merchant-displayed code.
        if (v.getId() == R.id.receive_btn) {
            if (CommonConstant.SCAN_PAY.equals(getUser().getPayWay())) {
                Intent intent = new Intent(getActivity(),
                        CaptureActivity.class); // 扫描二维码

                startActivityForResult(intent, REQUEST_CODE_SCAN);
            } else {
                showAddPayTypeDialog(getUser().getChannels());
            }
        } else if (v.getId() == R.id.note_image
                || v.getId() == R.id.note_title) {
            // The current note goes to the notes page, and the edited text comes back under the
            // same "noteContext" key with REQUEST_NOTE.
            Intent intent = new Intent(getActivity(), NotesPageActivity.class);
            String note = note_text.getText().toString();
            intent.putExtra("noteContext", note);

            startActivityForResult(intent, REQUEST_NOTE);
        } else {
            // Every other registered view is a keypad key.
            calculate(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled scan or missing data sends nothing.
        if (requestCode  == REQUEST_CODE_SCAN) {
            if (resultCode ==  getActivity().RESULT_OK) {
                if (data != null) {
                    // The decoded customer code is sent as the payment key, together with the
                    // amount and note currently on screen.
                    String content = data.getStringExtra(DECODED_CONTENT_KEY);
                    Log.d("ixtezo" , content);
                    String total_fee = receive_mone_input.getText().toString().trim();
                    String note = note_text.getText().toString();
                    // A charge started by another app carries that app's order number; otherwise
                    // the three-argument overload passes null.
                    if (CodePayActivity.fromThirdAPP) {
                        sendPaidRequest(total_fee, content, note, CodePayActivity.orderNo);
                    } else {
                        sendPaidRequest(total_fee, content, note);
                    }
                }
            }
        }
        // Writes the edited note back into note_text, where both request senders read it.
        if (requestCode == REQUEST_NOTE) {
            if (resultCode == getActivity().RESULT_OK) {
                String note = data.getStringExtra("noteContext");

                note_text.setText(note);
            }
        }
    }

    private void showAddPayTypeDialog(List<PayChannel> channels) {
        // Once built, the dialog is just shown again, so the channels argument is read only on the
        // first call.
        if (PayTypeDialog != null) {
            PayTypeDialog.show();
        } else {
            ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

            for (PayChannel channel : channels) {
                // 生成动态数组，加入数据
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Integer.valueOf throws NumberFormatException for a non-numeric payment type;
                // channels whose icon lookup gives -1 are left out of the grid.
                int id = CommonUtil.getIconByChannelType(Integer.valueOf(channel
                        .getPAYMENT_TYPE()));
                if (id != -1) {
                    map.put("itemImage", id);// 添加图像资源的ID
                    map.put("itemText", channel.getPAYMENT_NAME());// 支付渠道名称做ItemText
                    map.put("itemType", channel.getPAYMENT_TYPE());
                    items.add(map);
                }
            }
            LayoutInflater infalter = LayoutInflater.from(getActivity());
            // SimpleAdapter binds the icon, name and type of each map to the three views of the
            // grid item layout.
            PayTypeDialog = new Dialog(getActivity(), R.style.dialog);
            View baseView = infalter.inflate(R.layout.dialog_applytype, null);
            MGridView gv = (MGridView) baseView
                    .findViewById(R.id.applytype_gv);
            // 生成适配器，item和动态数组对应元素
            SimpleAdapter adpter = new SimpleAdapter(getActivity(), items,
                    R.layout.gridview_item_new, new String[] { "itemImage",
                            "itemText", "itemType" }, new int[] {
                            R.id.imageView_ItemImage, R.id.textView_ItemText,
                            R.id.textView_ItemType });
            // 设置适配器
            gv.setAdapter(adpter);
            // 设置监听
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Only the default case exists, so every position is handled alike: the
                    // channel type is read from the item's textView_ItemType, which the adapter
                    // bound to itemType.
                    PayTypeDialog.dismiss();
                    switch (position) {
                    default:
                        TextView textView = (TextView) view
                                .findViewById(R.id.textView_ItemType);
                        String type = textView.getText().toString();
                        // Amount and note are read when the item is clicked, not when the dialog
                        // was built.
                        String total_fee = receive_mone_input.getText()
                                .toString().trim();
                        String note = note_text.getText().toString();
                        sendPrepaidRequest(total_fee,
                                type, note);
                        break;
                    }
                }
            });
            PayTypeDialog.setContentView(baseView);
            PayTypeDialog.setCanceledOnTouchOutside(true);
            PayTypeDialog.show();// 显示支付方式对话框

            // 为获取屏幕宽、高
            WindowManager m = getActivity().getWindowManager();
            Display dis = m.getDefaultDisplay();
            WindowManager.LayoutParams p = PayTypeDialog.getWindow()
                    .getAttributes(); // 获取对话框当前的参数值
            Point size = new Point();
            size = SysHelp.getDisplaySize(dis);
            p.width = (int) (size.x * 0.9); // 宽度设置为屏幕的0.9
            p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER; // 设置位置
            PayTypeDialog.getWindow().setAttributes(p); // 设置生效
        }
    }

    /**
     * 发送预下单请求<br>
     * 
     * @param total_fee
     *            交易金额
     * @param paymentTerm
     *            支付渠道类型
     * @param note
     *            备注
     */
    private void sendPrepaidRequest(String total_fee, String paymentTerm,
            String note) {
        // Asks the server to create an order for the chosen channel; on success the returned code
        // is shown for the customer to scan.
        appAction.sendPrepaidRequest(getUser(), total_fee, paymentTerm, note,
                new ActionCallbackListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        // ShowCodeActivity gets the channel's display name, the amount, the
                        // operator's login name and the three codes from the response.
                        Intent intent = new Intent();
                        intent.putExtra(
                                "bank",
                                SysHelp.toChannelNameByType(getActivity()
                                        .getApplicationContext(), paymentTerm));
                        intent.putExtra("money", total_fee);
                        intent.putExtra("operator_id", getUser().getLoginName());
                        // optString returns an empty string rather than throwing when a key is
                        // missing from the response.
                        intent.putExtra("out_trade_no",
                                data.optString("CHARGE_DOWN_CODE"));
                        intent.putExtra("charge_code",
                                data.optString("CHARGE_CODE"));
                        intent.putExtra("qr_code", data.optString("BAR_CODE"));
                        intent.setClass(getActivity(), ShowCodeActivity.class);
                        getActivity().startActivity(intent);

                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // The server's message is shown as a long toast, and the keypad keeps its
                        // amount.
                        Toast.makeText(getActivity(), message,
                                Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * 发送收款请求<br>
     * 
     * @param total_fee
     *            交易金额
     * @param key
     *            付款码
     * @param note
     *            备注
     */
    private void sendPaidRequest(String total_fee, String key, String note) {
        // The ordinary keypad flow has no outside order number, so null is passed.
        sendPaidRequest(total_fee, key, note, null);
    }

    /**
     * 发送收款请求<br>
     * 参数orderNo为第三方交易流水编号，可为null
     */
    private void sendPaidRequest(String total_fee, String key,
            String note, String orderNo) {
        // Charges the scanned customer code for the amount; orderNo is forwarded to AppAction
        // together with it.
        appAction.sendPaidRequest(getUser(), total_fee, key,
                note, orderNo, new ActionCallbackListener<ChargeInfo>() {

                    @Override
                    public void onSuccess(ChargeInfo data) {
                        Log.d("ixtezo", "pay invoke from other app:"+CodePayActivity.fromThirdAPP);
                        // Decided by the static flag at the moment the response arrives.
                        if (CodePayActivity.fromThirdAPP) {
                            Intent intent = new Intent();
                            intent.putExtra("success", "true");
                            intent.putExtra("channel", SysHelp.toChannelNameByType(CodePayFragment.this.getActivity().getApplicationContext(),
                                            data.getPAYMENT_TERM()));
                            BigDecimal amtBd = new BigDecimal(data.getTotal_fee());
                            // The result amount is total_fee divided by CommonConstant.UNIT,
                            // rounded half-up to two decimals, e.g. a quotient of 12.345 becomes
                            // "12.35".
                            intent.putExtra("amt", amtBd.divide(CommonConstant.UNIT, 2, BigDecimal.ROUND_HALF_UP).toString());
                            intent.putExtra("transId", data.getTrade_no());
                            
                            // The result must be set before finish() so that the calling app
                            // receives it.
                            getActivity().setResult(Activity.RESULT_OK, intent);

                            // Clearing the statics makes the next use of CodePayActivity behave as
                            // an ordinary keypad session.
                            CodePayActivity.fromThirdAPP = false;
                            CodePayActivity.amount = null;
                            CodePayActivity.orderNo = null;
                            CodePayActivity.busiId = null;
                            
                            getActivity().finish();
                        } else {
                            // An ordinary charge opens the result screen with the full ChargeInfo
                            // and the channel's display name.
                            Intent intent = new Intent();
                            intent.putExtra("chargeInfo", data);
                            intent.putExtra("bank", SysHelp.toChannelNameByType(CodePayFragment.this.getActivity().getApplicationContext(),
                                            data.getPAYMENT_TERM()));
                            intent.setClass(getActivity(),
                                    PayResultActivity.class);
                            getActivity().startActivity(intent);
                        }

                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // A failed charge only shows the server's message; amount and note stay
                        // for a retry.
                        Toast.makeText(getActivity(), message,
                                Toast.LENGTH_LONG).show();

                    }
                });
    }

    @Override
    public void onResume() {
        // No state is refreshed on resume; onHiddenChanged updates the mode label instead.
        super.onResume();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed.
         */
        public void onFragmentInteraction(Uri uri);
    }
}
