/*
 * Sells three one-time products (full VIP, a filter pack and ad removal) and also runs flows that
 * restore earlier purchases and check a typed activation code. Item clicks and the recover button
 * end in startPurchaseWithAccount, which asks for consent once and then reads the device account
 * names. With one account it goes straight on; with several it shows a picker first. A purchase
 * runs two checks at once: a server request whose reply reaches the handler, and a query to the
 * in-app purchaser. A success from either check, or a second failed result, leads to
 * requestPurchase. The flows share state in pendingType, selectedAccount, accountNames and the
 * retry/fail counters, and every successful path calls refreshPurchaseState to redraw the items
 * from CameraSettings.
 */
package com.jalvanex.camera.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DialogTitle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.jalvanex.camera.R;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.background.network.ConnectionUtils;
import com.jalvanex.camera.background.account.TokenUtils;
import com.jalvanex.camera.camera.MainActivity;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.share.PrefsHelper;
import com.jalvanex.camera.share.SharePopup;
import com.jalvanex.camera.facebooksdk.FacebookShareHelper;
import com.jalvanex.camera.filterstore.imageloade.BitmapFileSaver;
import com.jalvanex.camera.filterstore.utils.StoreHttpUtil;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.image.shareimage.ShareImageRenderer;
import com.jalvanex.camera.image.shareimage.ShareImageTools;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.utils.DeviceUtils;
import com.jalvanex.camera.utils.DeviceFeatures;
import com.jalvanex.camera.utils.KeyboardUtils;
import com.jalvanex.camera.vip.subscription.SVipActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class VipMainActivity extends CustomThemeActivity {

    public static final String IS_MAIN_ENTER = "";
    public static final int TYPE_BUY_VIP_FLAG = 1;
    public static final int TYPE_BUY_ADS_FLAG = 4;
    public static final int TYPE_BUY_FILTER_FLAG = 5;
    public static final int TYPE_BUY_TEST_FLAG = 999;
    /**
     * Static, so it outlives this instance. It is set in onCreate from the "enter_name" extra and
     * is -1 when the extra is absent.
     */
    public static int mBuyEnterType = -1;
    private Activity activity;
    private ImageView vipOwned, filterOwned, adsOwned;
    private TextView vipPrice, filterPrice, adsPrice;
    private ImageView adBanner, backButton, recoverButton, comboIcon, saleBadge;
    private RelativeLayout accountLayout, vipLayout, filterLayout, adsLayout;
    private View svipLayout;
    private TextView titleText, agreementText;
    private CheckBox agreeCheckBox;
    private AlertDialog fbDialog;
    private SharePopup sharePopup;
    private FacebookShareHelper facebookHelper;
    private CallbackManager callbackManager;
    private View titleBar;
    /**
     * Type of the flow in progress: 1, 4 or 5 for a product, 2 for recover and 999 from the
     * account row. It is -1 before any click. The consent dialog and onActivationSuccess read it
     * to resume or finish that flow.
     */
    private int pendingType = -1;
    private boolean fromMain;
    private ProgressDialog loadingDialog, checkingDialog;
    private Dialog spinnerDialog;
    private AlertDialog activationDialog;
    /**
     * Set in onDestroy. The show and dismiss helpers check it so that no dialog is built on, or
     * touched from, a destroyed window.
     */
    private boolean destroyed = false;
    private View activationRoot;
    private EditText codeInput;
    private TextView codeError;
    private TextView activationLink;
    private Button confirmButton, activateButton;
    private ProgressBar activationProgress;
    /**
     * Trimmed code last sent for activation. The share text and the shared image append it after
     * the second share line.
     */
    private String activationCode = "";
    private Dialog recoverDialog;
    /**
     * Set when back closes the recover dialog, so that a late recover result no longer refreshes
     * the screen.
     */
    private boolean userCancelled = false;
    /**
     * Counts recover results from both the server reply and the purchaser query. The second result
     * that is not a success ends the flow. onRecoverFinished and showRecoverDialog reset it.
     */
    private int retryCount = 0;
    /**
     * Counts results of the purchase-time checks from both sources. It reaches 2 when both have
     * answered without success, and that starts the real purchase. dismissLoadingDialog resets it
     * to 0.
     */
    private int failCount = 0;
    /**
     * Becomes true once onActivationSuccess has run. From then on the handler drops late 1004
     * replies, so a slow second reply cannot start another purchase.
     */
    private boolean activationDone = false;
    // Receives the results of the server requests; "what" tells which request answered.
    private Handler handler = new Handler() {
        // arg1 == 1 means success in every branch. Each branch first re-enables the control that
        // was disabled while its request was pending, so the user can retry after any reply.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                activateButton.setClickable(true);
                if (msg.arg1 == 1) {
                    onActivationCodeConfirmed();
                } else {
                    showActivationError();
                }
            } else if (msg.what == 1002) {
                recoverButton.setClickable(true);
                onRecoverResult(msg);
            } else if (msg.what == 1004) {
                // Ads item clicks are re-enabled on every 1004 reply. The reply itself is only
                // processed while no check of this purchase has succeeded yet.
                adsLayout.setClickable(true);
                if (!activationDone) {
                    onActivationResult(msg);
                }
            } else if (msg.what == 1005) {
                onRecoverCheckResult(msg);
            }
        }
    };
    /**
     * Checked in onRecoverFinished together with userCancelled. Only when both are false does a
     * finished recover refresh the items.
     */
    private boolean recoverShown = false;
    /**
     * Filled by startPurchaseWithAccount with one entry per device account. It is sent with the
     * server requests and backs the picker adapter. It stays null until an account lookup has run.
     */
    private String[] accountNames = null;
    private InappPurchaser purchaser = null;
    /**
     * Guard for requestPurchase. It is true from launch until the purchaser answers, so a second
     * trigger during that time is dropped instead of opening a second billing flow.
     */
    private boolean submitting = false;
    /**
     * Account used by requestPurchase and the code check. It starts empty and is set by the picker
     * spinner or by the single-account code-check path.
     */
    private String selectedAccount = "";
    /**
     * Localized prices filled by loadProductPrices. They keep the empty default if the purchaser
     * returns nothing for that product.
     */
    String vipPriceValue = "";
    String adsPriceValue = "";
    String filterPriceValue = "";

    /**
     * Binds the views and wires the click handlers, then draws the owned state. After that it
     * connects to the purchaser to fetch prices and applies the theme. onThemeChanged must run
     * last because it styles titleBar, backButton, titleText and recoverButton, all found earlier
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m9);
        titleBar = findViewById(R.id.adj);
        fromMain = getIntent().getBooleanExtra("", false);
        mBuyEnterType = getIntent().getIntExtra("enter_name", -1);
        sharePopup = new SharePopup(this);
        BgDataUploader.uploadOperatorEvent("vip_main");
        facebookHelper = new FacebookShareHelper(this);
        // This callback manager must receive every activity result so the Facebook SDK can finish
        // its share dialogs. onActivityResult forwards results to it before its own dispatch.
        callbackManager = facebookHelper.getCallbackManager();
        activity = this;
        agreementText = (TextView) findViewById(R.id.adm);
        agreeCheckBox = (CheckBox) findViewById(R.id.adl);
        accountLayout = (RelativeLayout) findViewById(R.id.al3);
        vipLayout = (RelativeLayout) findViewById(R.id.al9);
        filterLayout = (RelativeLayout) findViewById(R.id.ali);
        adsLayout = (RelativeLayout) findViewById(R.id.ale);
        svipLayout = (RelativeLayout) findViewById(R.id.aln);
        vipPrice = (TextView) findViewById(R.id.alc);
        filterPrice = (TextView) findViewById(R.id.alk);
        adsPrice = (TextView) findViewById(R.id.alg);
        vipOwned = (ImageView) findViewById(R.id.ald);
        filterOwned = (ImageView) findViewById(R.id.alm);
        adsOwned = (ImageView) findViewById(R.id.alh);
        comboIcon = (ImageView) findViewById(R.id.alj);
        saleBadge = (ImageView) findViewById(R.id.alb);
        adBanner = (ImageView) findViewById(R.id.al1);
        backButton = (ImageView) findViewById(R.id.am2);
        // When the screen was opened from somewhere other than the main screen, back starts
        // MainActivity and closes this screen. Otherwise it only closes this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromMain) {
                    goToMain();
                } else {
                    VipMainActivity.this.finish();
                }
            }
        });
        titleText = (TextView) findViewById(R.id.am3);
        recoverButton = (ImageView) findViewById(R.id.am4);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickGoogleAccount();
            }
        });
        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase(TYPE_BUY_VIP_FLAG);
            }
        });
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase(TYPE_BUY_FILTER_FLAG);
            }
        });
        adsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase(TYPE_BUY_ADS_FLAG);
            }
        });
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recover needs both a network connection and the agreement checkbox. Each missing
                // condition shows its own toast and leaves the button clickable.
                if (ConnectionUtils.isNetworkAvailable(activity)) {
                    BgDataUploader.uploadOperatorEvent("vip_click_recover");
                    if (agreeCheckBox.isChecked()) {
                        // Blocks repeated taps while the restore runs. Recover replies, a
                        // purchaser failure, the account picker and onResume make it clickable
                        // again.
                        recoverButton.setClickable(false);
                        retryCount = 0;
                        // Recording type 2 here lets the consent dialog resume the recover flow
                        // after the user accepts.
                        pendingType = 2;
                        startPurchaseWithAccount(2);
                    } else {
                        Toast.makeText(activity,
                                getResources().getString(R.string.q9),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity,
                            getResources().getString(R.string.qr),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        svipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SVipActivity.startSVipActivity(VipMainActivity.this,
                        TYPE_BUY_VIP_FLAG, false);
            }
        });
        setupAgreementText();
        if (DeviceFeatures.isSaleEnabled()) {
            adBanner.setImageResource(R.drawable.vip_main_ad5);
        }
        // Draws the owned marks before the prices arrive, so owned items are already disabled
        // while the asynchronous price query runs.
        refreshPurchaseState();
        initPurchases();
        onThemeChanged();
    }

    private void resolveSku(int type, String account) {
        if (mBuyEnterType != -1) {
            String sku = "";
            if (type == TYPE_BUY_VIP_FLAG) {
                if (DeviceFeatures.isSaleEnabled()) {
                    sku = "com.jalvanex.camera.combo.sale";
                } else {
                    sku = "com.jalvanex.camera.combo.normal";
                }
            } else if (type == TYPE_BUY_ADS_FLAG) {
                sku = "com.jalvanex.camera.combo.ads";
            } else if (type == TYPE_BUY_FILTER_FLAG) {
                sku = "com.jalvanex.camera.combo.filter";
            }
            if (!TextUtils.isEmpty(sku)) {
            }
        }
    }

    /**
     * Redraws the three items from CameraSettings. A VIP user gets all three disabled and marked
     * as bought, and the recover button is hidden. Otherwise the filter and ad items are disabled
     * one by one when owned. It only hides or disables views and never turns them back on. An item
     * bought earlier in this screen therefore stays locked across later calls.
     */
    private void refreshPurchaseState() {
        if (CameraSettings.isVipUser()) {
            vipPrice.setVisibility(View.GONE);
            vipOwned.setVisibility(View.VISIBLE);
            vipLayout.setClickable(false);
            vipLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
            filterLayout.setClickable(false);
            filterLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
            adsLayout.setClickable(false);
            adsLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
            recoverButton.setVisibility(View.GONE);
        } else {
            if (DeviceFeatures.isSaleEnabled()) {
                saleBadge.setVisibility(View.VISIBLE);
            }
            // The filter item counts as owned either through the pack purchase or when all filters
            // are unlocked by other means.
            if (CameraSettings.isFilterPackPurchased() || CameraSettings.isAllFiltersUnlocked()) {
                filterPrice.setVisibility(View.GONE);
                filterLayout.setClickable(false);
                filterLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
                filterOwned.setVisibility(View.VISIBLE);
            }
            if (CameraSettings.isAdRemoved()) {
                adsOwned.setVisibility(View.VISIBLE);
                adsPrice.setVisibility(View.GONE);
                adsLayout.setClickable(false);
                adsLayout.setBackgroundResource(R.drawable.vip_buy_item_selected);
            }
            if (CameraSettings.isVipUser()
                    && (CameraSettings.isFilterPackPurchased() || CameraSettings.isAllFiltersUnlocked())) {
                recoverButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts a fresh purchase of the given type. The fail counter and the done and submitting
     * flags are reset so leftover state from an earlier attempt cannot end this one early or block
     * it. Nothing starts until the agreement box is checked.
     */
    private void startPurchase(int type) {
        pendingType = type;
        failCount = 0;
        activationDone = false;
        submitting = false;
        if (agreeCheckBox.isChecked()) {
            startPurchaseWithAccount(type);
        } else {
            Toast.makeText(activity,
                    getResources().getString(R.string.q9),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Re-enables recover on return, for example after the billing screen or the account picker,
     * since a recover tap leaves it disabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        recoverButton.setClickable(true);
    }

    /**
     * Frees the purchaser's connection, and sets destroyed so that asynchronous callbacks arriving
     * afterwards do not show dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (purchaser != null) {
            purchaser.release();
        }
    }

    /**
     * Result code -1 is RESULT_OK and 0 is RESULT_CANCELED. Request 1009 is the billing result and
     * goes to the purchaser. Request 1003 with code 1001 carries a vip_result flag that triggers a
     * redraw. Any other OK result opens the Facebook share, and any other cancel falls back to the
     * local image share.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1009 && resultCode == -1) {
            if (purchaser != null) {
                purchaser.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1003 && resultCode == 1001) {
            if (data.getBooleanExtra("vip_result", false)) {
                onVipActivated();
            }
        } else if (resultCode == -1) {
            shareToFacebook();
        } else if (resultCode == 0) {
            shareLocally();
        }
    }

    /**
     * Redraws the items after any success, so the newly owned products show as bought.
     */
    private void onVipActivated() {
        refreshPurchaseState();
    }

    /**
     * A new ProgressDialog is made on each call. The field keeps only the latest one for
     * dismissLoadingDialog.
     */
    private void showLoadingDialog() {
        if (!destroyed) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.q7));
            loadingDialog.show();
        }
    }

    private void showCheckingDialog() {
        if (!destroyed) {
            checkingDialog = new ProgressDialog(this);
            checkingDialog.setMessage(getString(R.string.qc));
            checkingDialog.show();
        }
    }

    /**
     * It does not check destroyed, unlike the loading dialog, so it also runs after onDestroy.
     */
    private void dismissCheckingDialog() {
        if (checkingDialog != null) {
            checkingDialog.dismiss();
        }
    }

    /**
     * Also resets failCount. A dismissal that follows success or a second failure therefore leaves
     * the counter at 0 for the next purchase attempt.
     */
    private void dismissLoadingDialog() {
        if (!destroyed) {
            failCount = 0;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Resets the recover state, then starts the server check (reply 1002) and the purchaser
     * restore query before showing the dialog. Both results count toward retryCount, and the first
     * success or the second failure closes the dialog through onRecoverFinished. The dialog
     * ignores outside touches and closes only on back or when the flow ends.
     */
    private void showRecoverDialog(String account) {
        retryCount = 0;
        recoverShown = false;
        userCancelled = false;
        requestRecoverCheck();
        requestRecoverPurchase(account);
        recoverDialog = new Dialog(this, R.style.mm);
        View layout = LayoutInflater.from(this).inflate(R.layout.m_, null);
        recoverDialog.setContentView(layout);
        recoverDialog.setCancelable(false);
        recoverDialog.show();
        setBackKeyListener(3, recoverDialog);
    }

    /**
     * Builds the agreement line as plain text followed by a tappable link. The span starts at the
     * prefix length and runs to the end, so only the link text is clickable. For example, with a
     * 10-character prefix and a 6-character link, the span is [10, 16). The LinkMovementMethod is
     * needed for taps on the span to reach its onClick.
     */
    private void setupAgreementText() {
        String prefix = getString(R.string.qn);
        String linkText = getString(R.string.qo);
        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startWebBrDescInSelfBrowser();
            }
        };
        final SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(prefix).append(linkText);
        spanBuilder.setSpan(linkSpan, prefix.length(), spanBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spanBuilder);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the agreement page in VipAgreeActivity, asking that screen to show loading and not to
     * take focus.
     */
    public void startWebBrDescInSelfBrowser() {
        Intent intent = new Intent(this, VipAgreeActivity.class);
        intent.putExtra("show_loading", true);
        intent.putExtra("request_focus", false);
        startActivity(intent);
    }

    /**
     * Shows the activation-code dialog for the given account. A tap on Activate sends the trimmed
     * code (reply 1001) and locks the button until the handler answers. Success closes the dialog
     * and offers a share, and failure shows the error text. Any exception while building the
     * dialog is caught and logged only when debug logging is on, so the screen stays open without
     * the dialog.
     */
    private void showActivationDialog(final String account) {
        try {
            activationDialog = new AlertDialog.Builder(this, R.style.d3).create();
            activationDialog.setCancelable(true);
            activationDialog.setCanceledOnTouchOutside(false);
            // The custom layout is set on the window after show(). Lookups through
            // window.findViewById only work once that content exists.
            activationDialog.show();
            Window window = activationDialog.getWindow();
            window.setContentView(R.layout.m8);
            // AlertDialog sets these flags when its own content has no text field. Clearing them
            // lets the EditText in the custom layout receive focus and open the keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            activationRoot = window.findViewById(R.id.gc);
            DialogTitle title = (DialogTitle) window.findViewById(R.id.title);
            codeInput = (EditText) window.findViewById(R.id.akw);
            codeError = (TextView) window.findViewById(R.id.akx);
            activationLink = (TextView) window.findViewById(R.id.aky);
            confirmButton = (Button) window.findViewById(R.id.im);
            activateButton = (Button) window.findViewById(R.id.rj);
            activationProgress = (ProgressBar) window.findViewById(R.id.akz);
            title.setText(R.string.qa);
            confirmButton.setText(R.string.qb);
            activateButton.setText(R.string.qh);
            codeInput.setText("");
            String prefix = getString(R.string.vh) + " ";
            String linkText = getString(R.string.qd);
            ClickableSpan linkSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    DeviceUtils.openActivationHelp(activity);
                }
            };
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            spanBuilder.append(prefix).append(linkText);
            spanBuilder.setSpan(linkSpan, prefix.length(), spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            activationLink.setText(spanBuilder);
            activationLink.setMovementMethod(LinkMovementMethod.getInstance());
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activationDialog.dismiss();
                    KeyboardUtils.hideSoftInput(VipMainActivity.this, codeInput);
                }
            });
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = codeInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        BgDataUploader.uploadOperatorEvent("vip_click_activation");
                        codeError.setVisibility(View.GONE);
                        activationProgress.setVisibility(View.VISIBLE);
                        // Stays unclickable until the 1001 reply re-enables it, which prevents
                        // several sends of the same code.
                        activateButton.setClickable(false);
                        activationCode = code;
                        sendActivation(code, account);
                    } else {
                        codeError.setVisibility(View.VISIBLE);
                    }
                }
            });
            codeInput.setFocusable(true);
            codeInput.setFocusableInTouchMode(true);
            codeInput.requestFocus();
            KeyboardUtils.showSoftInput(this, codeInput);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("vipmain", "vip main showActivationCodeDialog : ", e);
            }
        }
    }

    /**
     * When the screen was not opened from the main screen, any key press opens MainActivity and
     * closes this screen. Otherwise a visible share popup takes the key first by hiding, and only
     * then does the normal handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (!fromMain) {
            goToMain();
            handled = false;
        } else {
            if (sharePopup.tryHide()) {
                handled = true;
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    // Closes the dialog on back; source 3 is the recover dialog, which marks the user as cancelled.
    private void setBackKeyListener(final int source, Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    dialog.dismiss();
                    if (source == 3) {
                        userCancelled = true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Finishes after starting the main screen, so this screen is not left on the back stack under
     * it.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Sends the code with the account. The reply arrives as handler message 1001, and arg1 == 1
     * means accepted.
     */
    private void sendActivation(String code, String account) {
        StoreHttpUtil.placeholderSend(activity, code, account, handler, 1001);
    }

    /**
     * Uses the same request as requestActivationCheck. Only the reply code differs, and that code
     * decides which handler branch processes the answer (1002 leads to onRecoverResult).
     */
    private void requestRecoverCheck() {
        StoreHttpUtil.sendFailure(activity, accountNames, handler, 1002);
    }

    private void requestActivationCheck() {
        StoreHttpUtil.sendFailure(activity, accountNames, handler, 1004);
    }

    /**
     * The checking dialog shown here is closed by onRecoverCheckResult when reply 1005 arrives.
     */
    private void requestPlaceholderLoad() {
        showCheckingDialog();
        StoreHttpUtil.placeholderLoad(activity, accountNames, handler, 1005);
    }

    /**
     * Restore path of the purchaser, started next to the server check in showRecoverDialog. It
     * shares retryCount with onRecoverResult. If the server fails (count 1) and this query then
     * fails (count 2), the dialog closes. If either succeeds first, onRecoverFinished resets the
     * count to 0.
     */
    private void requestRecoverPurchase(String account) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        purchaser.setPurchaseParams(PurchaseParams.create(-1, false, account));
        purchaser.queryPurchases(true, new InappPurchaser.PurchaseResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    onRecoverFinished();
                } else {
                    // A failed query gives the recover button back, so the user can try again
                    // without leaving the screen.
                    recoverButton.setClickable(true);
                    retryCount++;
                    if (retryCount >= 2) {
                        onRecoverFinished();
                    }
                }
            }
        });
    }

    /**
     * Purchase-time query of the purchaser, running in parallel with requestActivationCheck. It
     * shares failCount with onActivationResult. If the server fails (count 1) and this query then
     * fails (count 2), the loading dialog closes and the real purchase starts. A success goes to
     * onActivationSuccess instead.
     */
    private void requestActivationPurchase(String account) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        purchaser.setPurchaseParams(PurchaseParams.create(-1, true, account));
        purchaser.queryPurchases(false, new InappPurchaser.PurchaseResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    onActivationSuccess();
                } else {
                    failCount++;
                    adsLayout.setClickable(true);
                    if (failCount >= 2) {
                        dismissLoadingDialog();
                        requestPurchase(selectedAccount);
                    }
                }
            }
        });
    }

    /**
     * Runs when either check confirms the user's purchase state. After closing the dialog and
     * redrawing, it starts a purchase only if the pending product is still not owned. The VIP type
     * purchases whenever the user is not yet VIP. A user who already is VIP, or already has the
     * pending product, sees no billing screen.
     */
    private void onActivationSuccess() {
        dismissLoadingDialog();
        onVipActivated();
        if (!CameraSettings.isVipUser()) {
            if (pendingType == TYPE_BUY_ADS_FLAG) {
                if (!CameraSettings.isAdRemoved()) {
                    requestPurchase(selectedAccount);
                }
            } else if (pendingType == TYPE_BUY_FILTER_FLAG) {
                if (!CameraSettings.isFilterPackPurchased()) {
                    requestPurchase(selectedAccount);
                }
            } else if (pendingType == TYPE_BUY_VIP_FLAG) {
                // A second call, from the other source, cannot open a second billing flow while
                // one is pending, because requestPurchase checks submitting.
                requestPurchase(selectedAccount);
            }
        }
        activationDone = true;
    }

    /**
     * Every 1004 reply counts, success or not. Success goes straight to onActivationSuccess. A
     * failure starts the purchase only when the purchaser query has already failed, which makes
     * this reply the second result.
     */
    private void onActivationResult(Message msg) {
        failCount++;
        if (msg.arg1 == 1) {
            onActivationSuccess();
        } else if (failCount >= 2) {
            dismissLoadingDialog();
            requestPurchase(selectedAccount);
        }
    }

    /**
     * Reply 1005 to the code check. Success means the server already has the account's purchases,
     * so only a redraw is needed. Anything else opens the dialog for typing an activation code for
     * selectedAccount.
     */
    private void onRecoverCheckResult(Message msg) {
        dismissCheckingDialog();
        if (msg.arg1 == 1) {
            refreshPurchaseState();
        } else {
            showActivationDialog(selectedAccount);
        }
    }

    /**
     * Reply 1002 of the recover flow. It counts toward the same retryCount as the purchaser
     * restore query, so the second unsuccessful result ends the flow.
     */
    private void onRecoverResult(Message msg) {
        retryCount++;
        if (msg.arg1 == 1) {
            onRecoverFinished();
        } else {
            if (retryCount >= 2) {
                onRecoverFinished();
            }
        }
    }

    /**
     * Ends the recover flow from whichever source finished it. It resets the counter so a later
     * recover starts from zero. The redraw is skipped when the user already closed the dialog with
     * back.
     */
    private void onRecoverFinished() {
        retryCount = 0;
        if (recoverDialog != null) {
            recoverDialog.dismiss();
        }
        if (!recoverShown && !userCancelled) {
            refreshPurchaseState();
        }
    }

    /**
     * Accepted code: close the code dialog and redraw. Then offer the code for sharing, through
     * Facebook when its app is installed and as a saved image otherwise.
     */
    private void onActivationCodeConfirmed() {
        if (activationDialog != null) {
            activationDialog.dismiss();
        }
        onVipActivated();
        if (ShareImageTools.isFacebookInstalled(this)) {
            shareToFacebook();
        } else {
            shareLocally();
        }
    }

    /**
     * Runs only when the code field holds text, so it only acts after the activation dialog has
     * been shown and filled. The confirm dialog is built once and cached in fbDialog. Later calls
     * show the same dialog, whose text still holds the code from when it was first built. Confirm
     * posts through the SDK, and cancel falls back to the local image share.
     */
    private void shareToFacebook() {
        if (codeInput != null) {
            if (!TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                BgDataUploader.uploadOperatorEvent("vip_free_fb");
                if (fbDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.g7);
                    View view = getLayoutInflater().inflate(R.layout.m6, null, false);
                    ImageView shareImage = (ImageView) view.findViewById(R.id.akq);
                    TextView shareText = (TextView) view.findViewById(R.id.akr);
                    String line1 = getResources().getString(R.string.qz);
                    String line2 = getResources().getString(R.string.r0);
                    shareImage.setImageResource(R.drawable.facebook_sdk_share_imgo);
                    // The code is joined directly after the second string with no separator. The
                    // first string sits on its own line above.
                    shareText.setText(line1 + "\n" + line2 + activationCode);
                    builder.setView(view);
                    builder.setPositiveButton(R.string.ln, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BgDataUploader.uploadOperatorEvent("vip_free_fb_cfm");
                            fbDialog.dismiss();
                            postFacebookShare();
                        }
                    });
                    builder.setNegativeButton(R.string.lm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BgDataUploader.uploadOperatorEvent("vip_free_fb_can");
                            fbDialog.dismiss();
                            shareLocally();
                        }
                    });
                    fbDialog = builder.create();
                    fbDialog.setCancelable(true);
                    fbDialog.setCanceledOnTouchOutside(false);
                    fbDialog.show();
                } else {
                    fbDialog.show();
                }
            }
        }
    }

    /**
     * Posts the code through the Facebook share helper. The message is the second string plus the
     * code, then ". " and the first string. For example, with code AB12 it reads second-string +
     * "AB12. " + first-string.
     */
    private void postFacebookShare() {
        String line1 = getResources().getString(R.string.qz);
        String line2 = getResources().getString(R.string.r0);
        String content = line2 + activationCode;
        String contentWithDesc = content + ". " + line1;
        facebookHelper.share("", "http://share.example/#fb_activation_code",
                contentWithDesc, null);
    }

    /**
     * Same guard as shareToFacebook. It renders the share picture in the background and then opens
     * the share popup. The array order (path, first line, code line) must match the param order
     * doInBackground reads.
     */
    private void shareLocally() {
        if (codeInput != null) {
            if (!TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                BgDataUploader.uploadOperatorEvent("vip_free_local");
                String line1 = getResources().getString(R.string.qz);
                String line2 = getResources().getString(R.string.r0);
                String content = line2 + activationCode;
                String imagePath = BitmapFileSaver.getShareImagePath();
                new SaveShareImageTask().execute(
                        new String[]{imagePath, line1, content});
            }
        }
    }

    /**
     * Reads the first device account's name through its "name" field, then starts a purchase of
     * the 999 type for that account. Without accounts it shows a toast. Reflection and other
     * errors are printed and otherwise ignored.
     */
    private void pickGoogleAccount() {
        try {
            Object[] accounts = TokenUtils.getAccounts(this);
            if (accounts != null && accounts.length > 0) {
                accountNames = new String[accounts.length];
                if (accountNames.length >= 1) {
                    Field nameField = accounts[0].getClass().getDeclaredField("name");
                    String name = (String) nameField.get(accounts[0]);
                    pendingType = TYPE_BUY_TEST_FLAG;
                    requestPurchase(name);
                } else {
                    Toast.makeText(this, "没有google帐号", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "没有google帐号", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Types 1, 4 and 5 buy a product, 2 recovers purchases, 3 checks an activation code.
    private void startPurchaseWithAccount(final int type) {
        try {
            // Consent gate. Until the user has accepted uploading the account name, only the
            // privacy dialog appears. Accepting saves the flag and calls back into this method
            // with pendingType.
            if (!PrefsHelper.getBoolean("permission_vip_upload_gmail")) {
                showPrivacyDialog();
            } else {
                Object[] accounts = TokenUtils.getAccounts(this);
                if (accounts != null && accounts.length > 0) {
                    accountNames = new String[accounts.length];
                    // With exactly one account there is nothing to pick, so the flow for the type
                    // continues at once with that name. A type outside 1 to 5 stops here without
                    // effect.
                    if (accountNames.length == 1) {
                        Field nameField = accounts[0].getClass().getDeclaredField("name");
                        String name = (String) nameField.get(accounts[0]);
                        accountNames[0] = name;
                        if (type == 4 || type == 5 || type == TYPE_BUY_VIP_FLAG) {
                            resolveSku(type, name);
                            verifyAndPurchase(name);
                            return;
                        }
                        if (type == 2) {
                            showRecoverDialog(name);
                            return;
                        }
                        if (type == 3) {
                            selectedAccount = name;
                            requestPlaceholderLoad();
                            return;
                        }
                        return;
                    }
                    // Several accounts: all names are collected for the picker, which then resumes
                    // the same type with the chosen account.
                    for (int i = 0; i < accounts.length; i++) {
                        Field nameField = accounts[i].getClass().getDeclaredField("name");
                        String name = (String) nameField.get(accounts[i]);
                        accountNames[i] = name;
                    }
                    resolveSku(type, accountNames[0]);
                    showAccountPicker(type);
                    return;
                }
                // Reached only when no account object was returned; the toast says so and nothing
                // else happens.
                Toast.makeText(activity,
                        getResources().getString(R.string.qq), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the billing flow for pendingType on the given account. The purchaser is created
     * lazily, as in every other entry point, because several methods may run before initPurchases
     * has set it up. The submitting flag keeps one launch at a time. On a result the flag is
     * cleared, a success or failure toast appears, and a success redraws the items.
     */
    private void requestPurchase(String account) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        if (!submitting) {
            submitting = true;
            // The stored flag is cleared before each launch, and the current sale state is copied
            // into VipState so the purchase parameters use the same sale setting as the shown
            // prices.
            PrefsHelper.saveBoolean("pref_save_vip_flag",
                    Boolean.valueOf(false));
            VipState.setSaleEnabled(DeviceFeatures.isSaleEnabled());
            purchaser.setPurchaseParams(PurchaseParams.create(pendingType,
                    VipState.isSaleEnabled(), account));
            purchaser.launchPurchase(new InappPurchaser.PurchaseResultListener() {
                @Override
                public void onResult(boolean success) {
                    submitting = false;
                    if (success) {
                        Toast.makeText(activity, getString(R.string.q_),
                                Toast.LENGTH_SHORT).show();
                        onVipActivated();
                    } else {
                        Toast.makeText(activity, getString(R.string.q8),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Only acts once the activation dialog's views exist. It shows the error text and stops the
     * spinner, leaving the code in place for editing.
     */
    private void showActivationError() {
        if (activationRoot != null) {
            codeError.setVisibility(View.VISIBLE);
            activationProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Shows a spinner of accountNames in a dialog that ignores outside touches. Confirm resumes
     * the flow of the given type with selectedAccount, cancel or back only close the dialog.
     * Recover is re-enabled first, since the recover tap disabled it and the user may back out of
     * the picker here.
     */
    private void showAccountPicker(final int type) {
        recoverButton.setClickable(true);
        spinnerDialog = new Dialog(this, R.style.mm);
        View root = LayoutInflater.from(this).inflate(R.layout.mb, null);
        spinnerDialog.setContentView(root);
        spinnerDialog.setCancelable(false);
        spinnerDialog.show();
        LinearLayout container = (LinearLayout) root.findViewById(R.id.alo);
        Spinner spinner = (Spinner) root.findViewById(R.id.alx);
        Button cancelButton = (Button) root.findViewById(R.id.aly);
        Button confirmButton = (Button) root.findViewById(R.id.alz);
        // Content width is the screen width minus 20 dp converted to pixels. For example, 1080 px
        // at density 3.0 gives 1080 - 60 = 1020 px.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int padding = dpToPx(20);
        int contentWidth = screenWidth - padding;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(contentWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(lp);
        AccountAdapter adapter = new AccountAdapter(activity, accountNames);
        spinner.setAdapter(adapter);
        // selectedAccount follows the spinner position as an index into the same accountNames
        // array the adapter shows.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                selectedAccount = accountNames[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDialog.dismiss();
                if (type == 4 || type == 5 || type == TYPE_BUY_VIP_FLAG) {
                    verifyAndPurchase(selectedAccount);
                } else if (type == 2) {
                    showRecoverDialog(selectedAccount);
                } else if (type == 3) {
                    requestPlaceholderLoad();
                }
            }
        });
        setBackKeyListener(2, spinnerDialog);
    }

    /**
     * Connects to the purchaser before the purchase checks, so a failed connection stops here with
     * a toast. On success it shows the loading dialog and fires the server check (1004) and the
     * purchaser query together. Their results meet in failCount.
     */
    private void verifyAndPurchase(final String account) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        purchaser.startSetup(new InappPurchaser.ConnectListener() {
            @Override
            public void onSetupFinished(boolean success) {
                if (success) {
                    showLoadingDialog();
                    requestActivationCheck();
                    requestActivationPurchase(account);
                } else {
                    String message = getString(R.string.m6);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Connects once at start-up so the prices can be loaded. A failed setup leaves the price
     * fields empty and shows a toast.
     */
    private void initPurchases() {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        purchaser.startSetup(new InappPurchaser.ConnectListener() {
            @Override
            public void onSetupFinished(boolean success) {
                if (success) {
                    loadProductPrices();
                } else {
                    String message = getString(R.string.m6);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks the purchaser for the four product details and copies each price into its field. The
     * sale product's price replaces the VIP price only while a sale is enabled, so outside a sale
     * it is ignored. An exception on one item is swallowed so the rest still load. A null or empty
     * result leaves the shown prices unchanged.
     */
    private void loadProductPrices() {
        if (purchaser == null) {
            purchaser = new InappPurchaser(this);
        }
        ArrayList<String> products = new ArrayList<>();
        products.add("com.jalvanex.camera.combo.normal");
        products.add("com.jalvanex.camera.combo.sale");
        products.add("com.jalvanex.camera.combo.ads");
        products.add("com.jalvanex.camera.combo.filter");
        purchaser.setSkus(products);
        purchaser.querySkuDetails(new InappPurchaser.PurchaseQueryListener() {
            @Override
            public void onQueryFinished(final ArrayList<PurchaseItem> items) {
                if (items != null && !items.isEmpty()) {
                    for (PurchaseItem item : items) {
                        try {
                            if (item != null) {
                                if ("com.jalvanex.camera.combo.normal".equals(item.getProductId())) {
                                    vipPriceValue = item.getPrice().trim();
                                } else if ("com.jalvanex.camera.combo.filter".equals(
                                        item.getProductId())) {
                                    filterPriceValue = item.getPrice().trim();
                                } else if ("com.jalvanex.camera.combo.ads".equals(
                                        item.getProductId())) {
                                    adsPriceValue = item.getPrice().trim();
                                } else if ("com.jalvanex.camera.combo.sale".equals(
                                        item.getProductId()) && DeviceFeatures.isSaleEnabled()) {
                                    vipPriceValue = item.getPrice().trim();
                                }
                            }
                        } catch (Throwable e) {
                        }
                    }
                    // The texts are set once after the loop, so all three prices appear together.
                    vipPrice.setText(vipPriceValue);
                    adsPrice.setText(adsPriceValue);
                    filterPrice.setText(filterPriceValue);
                }
            }
        });
    }

    /**
     * Converts density-independent pixels to whole pixels with rounding. For example, 20 dp at
     * density 2.625 gives 52.5, which rounds to 53 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Only the title bar follows a plain primary-color change. The full theme is applied in
     * onThemeChanged.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        titleBar.setBackgroundColor(getPrimaryColor());
    }

    /**
     * Re-applies themed drawables and colors to the title bar, back button, title and recover
     * button. It needs those views to be bound already, which is why onCreate calls it last.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        titleBar.setBackgroundDrawable(getThemeDrawable(
                R.drawable.top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.top_panel_button_bg_selector));
        titleText.setTextColor(getThemeColor(R.color.top_panel_title_color,
                R.color.default_color));
        recoverButton.setImageDrawable(getThemeDrawable(R.drawable.vip_recover));
        recoverButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.top_panel_button_bg_selector));
    }

    /**
     * Spinner adapter over the account names. getItemId returns the position, and the item is the
     * name string itself.
     */
    private class AccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] accounts;

        public AccountAdapter(Context context, String[] accounts) {
            this.accounts = accounts;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return accounts.length;
        }

        @Override
        public Object getItem(int position) {
            return accounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and keeps its two child views in
            // a tag holder. Recycled rows then skip the lookups and only get new text and
            // background.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mc, null);
                holder = new ViewHolder();
                holder.container = (LinearLayout) convertView.findViewById(R.id.am0);
                holder.label = (TextView) convertView.findViewById(R.id.am1);
                holder.label.setTextSize(18.0f);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(accounts[position]);
            holder.container.setBackgroundColor(
                    activity.getResources().getColor(R.color.white));
            return convertView;
        }

        private class ViewHolder {
            private LinearLayout container;
            private TextView label;
        }
    }

    /**
     * Static entry point for other screens. It opens the subscription screen with the VIP type and
     * false.
     */
    public static void startVipAcitivity(Context context, boolean isMainEnter,
            int enterType) {
        SVipActivity.startSVipActivity(context, TYPE_BUY_VIP_FLAG, false);
    }

    /**
     * Consent dialog shown before any account name is used. The link span covers only the middle
     * text: with a 5-character prefix, 7-character link and 3-character suffix it spans [5, 12).
     * Accepting stores the consent flag and resumes the flow from pendingType. Declining just
     * closes the dialog.
     */
    private void showPrivacyDialog() {
        String prefix = getString(R.string.t4);
        String linkText = getString(R.string.t6);
        String suffix = getString(R.string.sw);
        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(
                        "http://privacy.example/privacy.html"));
                startActivity(intent);
            }
        };
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(prefix).append(linkText).append(suffix);
        builder.setSpan(linkSpan, prefix.length(),
                builder.length() - suffix.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.pi)
                .setMessage(builder)
                .setPositiveButton(R.string.sy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsHelper.saveBoolean(
                                "permission_vip_upload_gmail",
                                Boolean.valueOf(true));
                        startPurchaseWithAccount(pendingType);
                    }
                })
                .setNegativeButton(R.string.sx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        // Any key event that reaches the dialog, not only back, closes this whole
                        // screen.
                        finish();
                        return false;
                    }
                })
                .show();
        // The message TextView exists only after show(), and it needs LinkMovementMethod for the
        // span tap to open the privacy page.
        TextView messageView = (TextView) dialog.getWindow().findViewById(
                android.R.id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Renders the share picture off the main thread, then opens the share popup with the file. The
     * progress dialog is created on the first run and reused by later runs.
     */
    class SaveShareImageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (saveProgressDialog == null) {
                View layout = VipMainActivity.this.getLayoutInflater().inflate(
                        R.layout.ic, null, false);
                saveProgressDialog = new ProgressDialog(activity, 1);
                saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                saveProgressDialog.setCancelable(false);
                android.view.WindowManager.LayoutParams wlp = new android.view.WindowManager.LayoutParams();
                wlp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                wlp.gravity = android.view.Gravity.CENTER;
                // The custom layout is set after show() with match-parent width and wrap-content
                // height, centered on screen.
                saveProgressDialog.show();
                saveProgressDialog.setContentView(layout, wlp);
            } else {
                saveProgressDialog.show();
            }
        }

        // params: target file path, title line, activation code line
        @Override
        protected String doInBackground(String... params) {
            try {
                // The rendered bitmap is cached in shareBitmap. Only the first run decodes,
                // renders and writes the PNG, and later runs return the same path without writing
                // again.
                if (shareBitmap == null) {
                    shareBitmap = BitmapFactory.decodeResource(
                            activity.getResources(),
                            R.drawable.facebook_sdk_share_imgo);
                    String brand = activity.getResources().getString(
                            R.string.ny);
                    String footer = activity.getResources().getString(
                            R.string.g2);
                    shareBitmap = ShareImageRenderer.createShareBitmap(
                            activity, shareBitmap, params[1] + " " + params[2],
                            R.drawable.ic_camera_main, brand, footer);
                    File file = new File(params[0]);
                    new FileOutputStream(file);
                    FileOutputStream stream = new FileOutputStream(file);
                    shareBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The path is returned even when rendering or writing threw, so the popup is still
            // offered with that file location.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread. It anchors the share popup on the root view, because the
            // popup needs a view attached to this window.
            Uri uri = Uri.fromFile(new File(result));
            sharePopup.show(
                    recoverButton.getRootView(), uri, null);
            if (saveProgressDialog != null) {
                saveProgressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Created lazily by SaveShareImageTask and reused by every later run.
     */
    ProgressDialog saveProgressDialog;
    /**
     * Rendered share picture. Once set it is never rebuilt, so later shares reuse the text it was
     * drawn with.
     */
    private Bitmap shareBitmap;
}
