/*
 * Builds the app's pop-up dialogs from XML layouts: alerts with one or two buttons, an update
 * prompt, option lists, friend and gift prompts, a room password prompt and a paged friend-invite
 * sheet. Each builder inflates its layout, creates a Dialog with a style, fills in the text, wires
 * the click listeners and then usually calls processDialogWidth to widen the window. Most builders
 * return the dialog unshown, so the caller must call show(). A few show it themselves:
 * showLoverDialog, generalDialogWithTwoLinearBtn, generateAddFriendDialog and
 * generateInvokeFriendsDialog. Buttons that receive a caller's listener usually do not dismiss the
 * dialog, so the listener has to do it.
 */
package com.lorvelix.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.InviteFriendsAdapter;
import com.lorvelix.happy.ui.tools.IconManager;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.util.image.AvatarLoader;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.network.http.data.result.VersionInfo;
import com.lorvelix.ui.adapter.OptionListAdapter;
import com.lorvelix.ui.input.SoftInputUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * InflateParams covers the inflate calls with a null root below. CutPasteId covers the repeated
 * findViewById calls that use the same ids in different builders.
 */
@SuppressLint({"InflateParams", "CutPasteId"})
public class DialogUtils {

  // Looks up the string resource with the given id and delegates to the String overload, so the
  // result is the same single-button alert.
  public static Dialog generateDialog(Context ctx, int content, View.OnClickListener clickListener) {

    return generateDialog(ctx, ctx.getResources().getString(content), clickListener);
  }

  // Single-button alert. The caller's View listener goes straight onto the confirm button, so
  // pressing it does not dismiss the dialog unless the listener does.
  public static Dialog generateDialog(Context ctx, String content, View.OnClickListener clickListener) {

    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // With a null root, the layout_* attributes on the XML root are dropped, so the window width
    // is set afterwards by processDialogWidth instead.
    View containerView = inflater.inflate(R.layout.global_alert_dialog, null);

    final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);

    TextView contentTextView = (TextView) containerView.findViewById(R.id.alert_content);

    contentTextView.setText(content);

    mAlertDialog.setContentView(containerView);

    Button okBtn = (Button) containerView.findViewById(R.id.confirm);
    okBtn.setOnClickListener(clickListener);

    // A tap outside the window cancels the dialog, and that path skips the button listener.
    mAlertDialog.setCanceledOnTouchOutside(true);

    processDialogWidth(mAlertDialog, ctx);

    return mAlertDialog;
  }

  // Same alert as the View-listener overload, but it also relabels the button and adapts a
  // DialogInterface listener to it.
  public static Dialog generateDialog(Context context, String content, String ok,
                                      final DialogInterface.OnClickListener onClickListener) {

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View containerView = inflater.inflate(R.layout.global_alert_dialog, null);

    final Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);

    TextView contentTextView = (TextView) containerView.findViewById(R.id.alert_content);

    contentTextView.setText(content);

    mAlertDialog.setContentView(containerView);

    Button okBtn = (Button) containerView.findViewById(R.id.confirm);
    okBtn.setText(ok);
    // The listener is called without a null check, so the caller must pass one. It receives this
    // dialog and a which value of 0.
    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onClickListener.onClick(mAlertDialog, 0);
      }
    });

    processDialogWidth(mAlertDialog, context);

    mAlertDialog.setCanceledOnTouchOutside(true);

    return mAlertDialog;
  }

  // Two-button alert built on global_alert_dialog_2. Neither button dismisses the dialog here, so
  // each listener must close it if needed.
  public static Dialog generateDialog(Context ctx, final String content, String ok, String cancel,
                                      View.OnClickListener clickListener, View.OnClickListener cancleClickListener) {

    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View containerView = inflater.inflate(R.layout.global_alert_dialog_2, null);

    final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);

    mAlertDialog.setContentView(containerView);

    TextView contentTextView = (TextView) containerView.findViewById(R.id.alert_content);

    contentTextView.setText(content);

    Button okBtn = (Button) containerView.findViewById(R.id.ok);
    okBtn.setText(ok);
    okBtn.setOnClickListener(clickListener);

    Button cancelBtn = (Button) containerView.findViewById(R.id.cancel);
    cancelBtn.setOnClickListener(cancleClickListener);
    cancelBtn.setText(cancel);


    mAlertDialog.setCanceledOnTouchOutside(true);

    processDialogWidth(mAlertDialog, ctx);

    return mAlertDialog;
  }


  // Update prompt. Confirm opens info.downloadUrl in whatever app handles ACTION_VIEW, and cancel
  // only dismisses.
  public static Dialog generateUpdateDialog(final Context ctx, final VersionInfo info) {

    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View containerView = inflater.inflate(R.layout.update_dialog_2, null);

    final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);

    mAlertDialog.setContentView(containerView);

    TextView desTv = (TextView) containerView.findViewById(R.id.tv_content);
    // An empty or null description falls back to a fixed default text, so the body is never blank.
    desTv.setText(TextUtils.isEmpty(info.des)?"新版本":info.des);

    TextView updateTitle = (TextView)containerView.findViewById(R.id.tv_title);
    // The title is a fixed prefix followed by info.appVer. A null appVer would be appended as the
    // text "null".
    updateTitle.setText("发现新版本"+info.appVer);

    Button okBtn = (Button) containerView.findViewById(R.id.ok);
    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        // If no installed app can handle the URL, the exception is caught and printed. The dialog
        // stays open, and the user sees no feedback.
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(info.downloadUrl));
          ctx.startActivity(intent);
        } catch (ActivityNotFoundException antf) {
          antf.printStackTrace();
        }
      }
    });
    Button cancelBtn = (Button) containerView.findViewById(R.id.cancel);
    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Cancel only dismisses. Nothing is reported back to the caller.
        mAlertDialog.dismiss();
      }
    });


    mAlertDialog.setCanceledOnTouchOutside(true);

    processDialogWidth(mAlertDialog, ctx);

    return mAlertDialog;
  }

  /**
   * 显示热恋弹框
   */
  public static void showLoverDialog(final Context ctx) {
    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View containerView = inflater.inflate(R.layout.dialog_lover, null);
    final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);
    mAlertDialog.setContentView(containerView);
    Button okBtn = (Button) containerView.findViewById(R.id.ok);
    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mAlertDialog.dismiss();
      }
    });
    processDialogWidth(mAlertDialog, ctx);
    mAlertDialog.setCanceledOnTouchOutside(true);
    // Shown immediately and not returned, so only the OK button or an outside tap can close it.
    mAlertDialog.show();
  }

  // title 或 content 为 null 时隐藏对应的视图
  public static Dialog generateDialog(Context ctx, String title, final String content, String ok, String cancel,
                                      View.OnClickListener clickListener, View.OnClickListener cancleClickListener) {

    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View containerView = inflater.inflate(R.layout.global_alert_dialog_5, null);

    final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);

    mAlertDialog.setContentView(containerView);

    // Only null hides the view. An empty string leaves the title visible but blank, and the same
    // holds for content below.
    if (title != null) {
      TextView titleTextView = (TextView) containerView.findViewById(R.id.title_dialog);
      titleTextView.setText(title);
    } else {
      containerView.findViewById(R.id.title_dialog).setVisibility(View.GONE);
    }
    if (content != null) {
      TextView contentTextView = (TextView) containerView.findViewById(R.id.alert_content);
      contentTextView.setText(content);
    } else {
      containerView.findViewById(R.id.alert_content).setVisibility(View.GONE);
    }

    // As in the other two-button builder, the buttons only run the caller's listeners and do not
    // dismiss the dialog.
    Button okBtn = (Button) containerView.findViewById(R.id.ok);
    okBtn.setText(ok);
    okBtn.setOnClickListener(clickListener);

    Button cancelBtn = (Button) containerView.findViewById(R.id.cancel);
    cancelBtn.setOnClickListener(cancleClickListener);
    cancelBtn.setText(cancel);


    mAlertDialog.setCanceledOnTouchOutside(true);

    processDialogWidth(mAlertDialog, ctx);

    return mAlertDialog;
  }

  // Sets the window width to the screen width minus 40 times the density value. For example, a
  // 1080-pixel-wide screen with density 3 gives 1080 - 120 = 960 pixels. A null dialog or window
  // is ignored.
  public static void processDialogWidth(final Dialog mAlertDialog, Context ctx) {
    if (mAlertDialog != null) {
      Window dialogWindow = mAlertDialog.getWindow();
      if (dialogWindow != null) {
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = DisplayUtils.getScreenWidth(ctx) - DisplayUtils.getDensity(ctx) * 40;
        // The modified attributes must be written back with setAttributes for the window to pick
        // up the new width.
        dialogWindow.setAttributes(params);
      }
    }
  }

  // Sets the window height to the screen height minus 240 times the density value. For example, a
  // 1920-pixel-tall screen with density 3 gives 1920 - 720 = 1200 pixels. Null is ignored in the
  // same way as in processDialogWidth.
  public static void processDialogHeight(final Dialog mAlertDialog, Context ctx) {
    if (mAlertDialog != null) {
      Window dialogWindow = mAlertDialog.getWindow();
      if (dialogWindow != null) {
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.height = DisplayUtils.getScreenHeight(ctx) - DisplayUtils.getDensity(ctx) * 240;
        dialogWindow.setAttributes(params);
      }
    }
  }

  // Both option views share one listener, which must tell them apart by the clicked view's id.
  // This dialog does not call processDialogWidth, so it keeps whatever width the style and layout
  // give.
  public static Dialog generateSexDialogCancelable(Context ctx, final String title, View.OnClickListener clickListener) {

    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View containerView = inflater.inflate(R.layout.global_alert_dialog_sex_cancelable, null);

    TextView male = (TextView) containerView.findViewById(R.id.tv_male);
    TextView female = (TextView) containerView.findViewById(R.id.tv_female);

    male.setOnClickListener(clickListener);
    female.setOnClickListener(clickListener);

    final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);

    mAlertDialog.setContentView(containerView);

    mAlertDialog.setCanceledOnTouchOutside(true);

    return mAlertDialog;
  }

  // Untitled option list. The item listener gets the clicked position, which is an index into
  // textList, and the dialog is not dismissed here.
  public static Dialog generateListDialog(Context ctx, List<String> textList, AdapterView.OnItemClickListener itemClickListener) {

    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View containerView = inflater.inflate(R.layout.global_alert_dialog_3, null);

    ListView lv_dialog = (ListView) containerView.findViewById(R.id.list_dialog);

    // Each string in textList becomes one row built from global_alert_dialog_4_item. The -1
    // argument is passed through unchanged.
    lv_dialog.setAdapter(new OptionListAdapter(ctx, textList, -1, R.layout.global_alert_dialog_4_item));
    lv_dialog.setOnItemClickListener(itemClickListener);


    final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);

    mAlertDialog.setContentView(containerView);

    mAlertDialog.setCanceledOnTouchOutside(true);

    return mAlertDialog;
  }


  // Same list as the untitled overload, plus a title row.
  public static Dialog generateListDialog(Context ctx, List<String> textList, String title,
                                          AdapterView.OnItemClickListener itemClickListener) {

    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View containerView = inflater.inflate(R.layout.global_alert_dialog_3, null);

    ListView lv_dialog = (ListView) containerView.findViewById(R.id.list_dialog);

    TextView titleTv = (TextView) containerView.findViewById(R.id.title_dialog);
    titleTv.setText(title);
    // The title and its divider are made visible explicitly, while the untitled overload leaves
    // them at the layout's default visibility.
    titleTv.setVisibility(View.VISIBLE);
    TextView divider = (TextView) containerView.findViewById(R.id.divider_title);
    divider.setVisibility(View.VISIBLE);

    lv_dialog.setAdapter(new OptionListAdapter(ctx, textList, -1, R.layout.global_alert_dialog_4_item));
    lv_dialog.setOnItemClickListener(itemClickListener);


    final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);

    mAlertDialog.setContentView(containerView);

    mAlertDialog.setCanceledOnTouchOutside(true);

    return mAlertDialog;
  }

  // List dialog on the long-title layout. The rows come from textList only, and the item listener
  // must dismiss the dialog if needed.
  public static Dialog generateLongTitleListDialog(Context ctx, List<String> textList,
                                                   List<Integer> resList, String title,
                                                   AdapterView.OnItemClickListener itemClickListener) {

    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View containerView = inflater.inflate(R.layout.global_alert_dialog_3_longtitle, null);

    ListView lv_dialog = (ListView) containerView.findViewById(R.id.list_dialog);

    TextView titleTv = (TextView) containerView.findViewById(R.id.title_dialog);
    titleTv.setText(title);
    titleTv.setVisibility(View.VISIBLE);
    TextView divider = (TextView) containerView.findViewById(R.id.divider_title);
    divider.setVisibility(View.VISIBLE);

    lv_dialog.setAdapter(new OptionListAdapter(ctx, textList, -1,
        R.layout.global_alert_dialog_4_item));
    lv_dialog.setOnItemClickListener(itemClickListener);


    final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);

    mAlertDialog.setContentView(containerView);

    mAlertDialog.setCanceledOnTouchOutside(true);

    return mAlertDialog;
  }

  // Same as the overload above, minus the resList parameter, on the same long-title layout.
  public static Dialog generateLongTitleListDialog(Context ctx, List<String> textList, String title,
                                                   AdapterView.OnItemClickListener itemClickListener) {

    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View containerView = inflater.inflate(R.layout.global_alert_dialog_3_longtitle, null);

    ListView lv_dialog = (ListView) containerView.findViewById(R.id.list_dialog);

    TextView titleTv = (TextView) containerView.findViewById(R.id.title_dialog);
    titleTv.setText(title);
    titleTv.setVisibility(View.VISIBLE);
    TextView divider = (TextView) containerView.findViewById(R.id.divider_title);
    divider.setVisibility(View.VISIBLE);

    lv_dialog.setAdapter(new OptionListAdapter(ctx, textList, -1,
        R.layout.global_alert_dialog_4_item));
    lv_dialog.setOnItemClickListener(itemClickListener);


    final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);

    mAlertDialog.setContentView(containerView);

    mAlertDialog.setCanceledOnTouchOutside(true);

    return mAlertDialog;
  }

  /**
   * Builds and shows a dialog with a title and two buttons, using bind_alert_dialog.xml.
   *
   * @return Dialog
   */
  public static Dialog generalDialogWithTwoLinearBtn(Context context, String content, String ok,
                                                     String cancel,
                                                     final DialogInterface.OnClickListener professionListener,
                                                     final DialogInterface.OnClickListener cancelListener) {

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View containerView = inflater.inflate(R.layout.bind_alert_dialog, null);

    final Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);

    mAlertDialog.setContentView(containerView);

    // Confirm does not dismiss. The listener receives the dialog with which set to 0 and decides
    // whether to close it.
    containerView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (professionListener != null) {
          professionListener.onClick(mAlertDialog, 0);
        }
      }
    });
    containerView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Cancel dismisses first and then notifies, so cancelListener runs with the dialog already
        // closed. A null listener just closes it.
        mAlertDialog.dismiss();
        if (cancelListener != null) {
          cancelListener.onClick(mAlertDialog, 0);
        }
      }
    });


    ((TextView) containerView.findViewById(R.id.tv_title)).setText(content);
    ((TextView) containerView.findViewById(R.id.btn_confirm)).setText(ok);
    ((TextView) containerView.findViewById(R.id.btn_cancel)).setText(cancel);



    processDialogWidth(mAlertDialog, context);

    // Shown before it is returned, so callers must not call show() again.
    mAlertDialog.show();
    return mAlertDialog;
  }

  // Friend-request prompt. Because setContentView takes a layout id here, its views are looked up
  // through the dialog rather than an inflated root.
  public static Dialog generateAddFriendDialog(Context context,UserInfo user, View.OnClickListener listener) {
    Dialog dialog = new Dialog(context, R.style.PopDialog);
    dialog.setContentView(R.layout.dialog_add_friend);
    ImageView avatar = (ImageView) dialog.findViewById(R.id.iv_avatar);
    AvatarLoader.loadAvatar(avatar, user);
    TextView name = (TextView) dialog.findViewById(R.id.tv_name);
    name.setText(user.getName());
    TextView cosume = (TextView) dialog.findViewById(R.id.tv_rose_consume);
    // The format string gets the gender word from getThirdGender() and user.value as arguments.
    // The button label on the next lines reuses the same gender word.
    cosume.setText(context.getString(R.string.add_friend_cosume,user.getThirdGender(),user.value));
    Button add = (Button) dialog.findViewById(R.id.btn_add);
    add.setText(context.getString(R.string.add_friend_,user.getThirdGender()));
    ImageView vip = (ImageView) dialog.findViewById(R.id.iv_vip);
    // vip values 0 to 3 set the badge. Any other value leaves the badge at the layout's default
    // visibility and image.
    switch (user.vip){
      case 0:
        vip.setVisibility(View.GONE);
        break;
      case 1:
        vip.setVisibility(View.VISIBLE);
        vip.setImageResource(R.drawable.edit_icon_vipone);
        break;
      case 2:
        vip.setVisibility(View.VISIBLE);
        vip.setImageResource(R.drawable.edit_icon_viptwo);
        break;
      case 3:
        vip.setVisibility(View.VISIBLE);
        vip.setImageResource(R.drawable.edit_icon_vipthree);
        break;
    }
    // The add button only runs the caller's listener. The dialog is shown before it is returned
    // and is not dismissed here.
    dialog.findViewById(R.id.btn_add).setOnClickListener(listener);
    dialog.show();

    return dialog;
  }

  // image must be a drawable resource id. The dialog is returned unshown and without width
  // processing, and the button does not dismiss it.
  public static Dialog generateBuyRoomDialog(Context context,String tips,int image, View.OnClickListener listener) {
    Dialog dialog = new Dialog(context, R.style.OverDelayDialog);
    dialog.setContentView(R.layout.dialog_buy_room_limit);
    ImageView avatar = (ImageView) dialog.findViewById(R.id.iv_avatar);
    avatar.setImageResource(image);
    TextView tip = (TextView) dialog.findViewById(R.id.tv_tip);
    tip.setText(tips);
    dialog.findViewById(R.id.btn_add).setOnClickListener(listener);
    return dialog;
  }

  public static Dialog generalAddFriendDialog(Context ctx, final String content, final View.OnClickListener clickListener) {
    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View containerView = inflater.inflate(R.layout.dialog_add_friend_2, null);
    final Dialog mAlertDialog = new Dialog(ctx, R.style.OverDelayDialog);
    mAlertDialog.setContentView(containerView);
    TextView tv = (TextView) containerView.findViewById(R.id.tv_content);
    // The content is passed through IconManager together with the view's current text size, and
    // the result replaces the plain text.
    tv.setText(IconManager.getInstance(ctx).replaceWithIcons(content,
        tv.getTextSize()));


    Button ok = (Button) containerView.findViewById(R.id.ok);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // OK dismisses before calling the optional listener, so the listener runs with the dialog
        // already closed.
        mAlertDialog.dismiss();
        if(clickListener != null){
          clickListener.onClick(v);
        }
      }
    });
    Button cancel = (Button) containerView.findViewById(R.id.cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mAlertDialog.dismiss();
      }
    });

    mAlertDialog.setCanceledOnTouchOutside(true);
    processDialogWidth(mAlertDialog, ctx);
    return mAlertDialog;
  }

  // The message is a CharSequence, so styled text keeps its spans. The confirm button only runs
  // the caller's listener and leaves dismissal to it.
  public static Dialog generalSendGiftDialog(Context ctx, CharSequence msg, String btnText, final View.OnClickListener clickListener){
    LayoutInflater inflater = LayoutInflater.from(ctx);
    View containerView = inflater.inflate(R.layout.dialog_send_gift, null);
    final Dialog mAlertDialog = new Dialog(ctx, R.style.OverDelayDialog);
    mAlertDialog.setContentView(containerView);

    TextView tvMsg =  (TextView) containerView.findViewById(R.id.tv_content);
    tvMsg.setText(msg);

    // init btn
    Button btnConfirm = (Button) containerView.findViewById(R.id.ok);
    btnConfirm.setText(btnText);
    btnConfirm.setOnClickListener(clickListener);

    processDialogWidth(mAlertDialog, ctx);
    return mAlertDialog;
  }

  // Room password prompt. Back and outside taps are disabled, so only the two buttons can resolve
  // it. callback must not be null, while both click listeners may be null.
  public static Dialog generatePwdInputDialog(final Activity activity, final RoomInfo roomInfo, final View.OnClickListener onCancleClickListener
      , final View.OnClickListener onOkClickListener, final NetCallback<String, String> callback) {
    LayoutInflater inflater = LayoutInflater.from(activity);
    View containerView = inflater.inflate(R.layout.dialog_enter_room, null);
    final Dialog mAlertDialog = new Dialog(activity, R.style.OverDelayDialog);
    mAlertDialog.setContentView(containerView);

    ImageView iv = (ImageView) containerView.findViewById(R.id.iv_avatar);
    TextView roomId = (TextView) containerView.findViewById(R.id.tv_room_number);
    final EditText mEt = (EditText) containerView.findViewById(R.id.et_input);
    final TextView mTvPwdWrong = (TextView) containerView.findViewById(R.id.tv_pwd_wrong);
    Button btnCancel = (Button) containerView.findViewById(R.id.btn_cancel);
    Button btnOk = (Button) containerView.findViewById(R.id.btn_ok);

    // Type 1 rooms show the owner's avatar when userInfo is present. Type 1 rooms without userInfo
    // keep the layout's image, and all other types use a fixed default icon.
    if (roomInfo.type == 1) {
      if (roomInfo.userInfo != null) {
        AvatarLoader.loadAvatar(iv, roomInfo.userInfo);
      }
    } else {
      iv.setImageResource(R.drawable.edit_icon_moren);
    }
    roomId.setText(roomInfo.room_id + "房");
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mAlertDialog.dismiss();
        // The soft keyboard is hidden on both buttons, because the dialog was given focus for the
        // EditText.
        SoftInputUtil.hideSoftInput(activity,mEt);
        if (onCancleClickListener != null) {
          onCancleClickListener.onClick(v);
        }
      }
    });
    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        SoftInputUtil.hideSoftInput(activity,mEt);
        // A room with an empty or null pwd accepts any input. Otherwise the input must exactly
        // equal pwd, with case and spaces counted.
        if(!TextUtils.isEmpty(roomInfo.pwd)){
          if(mEt.getText().toString().equals(roomInfo.pwd)){
            mTvPwdWrong.setVisibility(View.GONE);
            // A correct password dismisses the dialog first, then calls onSuccess with the typed
            // text, then calls the optional OK listener.
            mAlertDialog.dismiss();
            callback.onSuccess(mEt.getText().toString());

            if (onOkClickListener != null) {
              onOkClickListener.onClick(v);
            }
          }else{
            // A wrong password only reveals the error label and keeps the dialog open for another
            // try.
            mTvPwdWrong.setVisibility(View.VISIBLE);
          }
        }else{
          // With no password set, the callback and listener run but the dialog is not dismissed
          // here. The caller has to close it.
          callback.onSuccess(mEt.getText().toString());
          if (onOkClickListener != null) {
            onOkClickListener.onClick(v);
          }
        }

      }
    });

    processDialogWidth(mAlertDialog, activity);
    // setCancelable(false) stops the back key from closing the dialog. Together with the next
    // line, the cancel button becomes the only way out besides a correct entry.
    mAlertDialog.setCancelable(false);
    mAlertDialog.setCanceledOnTouchOutside(false);
    return mAlertDialog;
  }

  // ctx must be an Activity, because it is cast for the adapter and for posting to the UI thread.
  // Any other Context throws ClassCastException.
  public static Dialog generateInvokeFriendsDialog(final Context ctx, long roomId) {
    LayoutInflater inflater = LayoutInflater.from(ctx);
    View containerView = inflater.inflate(R.layout.dialog_invoke_friends, null);
    // This style differs from the other dialogs. The window is sized by both processDialogWidth
    // and processDialogHeight.
    Dialog mAlertDialog = new Dialog(ctx, R.style.FullScreenDialog_BottomIn);
    mAlertDialog.setContentView(containerView);
    mAlertDialog.setCanceledOnTouchOutside(true);

    processDialogWidth(mAlertDialog, ctx);
    processDialogHeight(mAlertDialog, ctx);
    // data is shared by the adapter and both load callbacks. Rows are appended to it and the
    // adapter is then notified.
    final List<UserInfo> data = new ArrayList<>();
    RecyclerView rv = (RecyclerView) containerView.findViewById(R.id.recyclerview);
    final InviteFriendsAdapter adapter = new InviteFriendsAdapter(data, (Activity) ctx);
    adapter.setRoomId(roomId);
    rv.setAdapter(adapter);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
    rv.setLayoutManager(layoutManager);

    // The shared cache's paging offset is reset, so each new invite dialog starts listing friends
    // from the first page.
    UserInfoCache.getInstance().resetOffset();

    UserInfoCache.getInstance().loadMoreFriends(new GroupCache.Callback2<List<UserInfo>>() {
      @Override
      public void onGet(List<UserInfo> users) {
        // This first page is added in whatever thread the cache calls back on. Only the notify
        // call is posted to the UI thread.
        data.addAll(users);
        ((Activity) ctx).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adapter.notifyDataSetChanged();
          }
        });
      }

      @Override
      public void onFail(String errmsg) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ToastHelper.showErrorToast(ctx, "获取数据失败", 0);
          }
        });
      }
    });

    // Infinite scroll: the next page loads when the user scrolls down and reaches the last row.
    rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward scrolls and the zero-delta layout pass give dy <= 0, so they never trigger a
        // load.
        if (dy > 0) {
          //向下滚动
          int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

          // The check is true when the last row is on screen. For example, with 20 items the last
          // visible position 19 satisfies 19 >= 19.
          if (lastVisibleItem >= layoutManager.getItemCount() - 1) {
            // hasMore stops requests after the final page, and loading stops duplicate requests
            // from scroll events that arrive while a page is in flight.
            if (UserInfoCache.getInstance().hasMore && !UserInfoCache.getInstance().loading) {
              UserInfoCache.getInstance().loadMoreFriends(new GroupCache.Callback2<List<UserInfo>>() {
                @Override
                public void onGet(final List<UserInfo> users) {
                  ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      // Later pages are appended on the UI thread together with the notify call,
                      // so the list and the adapter change in the same step.
                      data.addAll(users);
                      adapter.notifyDataSetChanged();
                    }
                  });
                }

                @Override
                public void onFail(String errmsg) {
                  ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      ToastHelper.showErrorToast(ctx, "获取数据失败", 0);
                    }
                  });
                }
              });
            }
          }
        }
      }
    });

    // Shown before it is returned, and the first page load may still be running when the sheet
    // appears.
    mAlertDialog.show();
    return mAlertDialog;
  }
}
