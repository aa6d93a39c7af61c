/*
 * Builds and drives the side navigation drawer of a host activity. initViews finds the list and
 * drawer, adds the avatar header, attaches the adapter, and creates the menu items with one click
 * handler, so it must run before openMenu or populateMenu. openMenu rebuilds the visible list from
 * the current config each time before opening the drawer, and openMenu and closeDrawer keep
 * menuOpen in step. The click handler sends each item to its screen or task. The update item
 * lazily creates one AppUpdater, whose UpdateCallback reports back here and through the permission
 * and download action classes.
 */
package com.telvebex.fwyzl.activity.share;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import browser.BrowserUtils;
import ui.MenuListAdapter;
import app.pay.PayFlowManager;
import app.update.AppUpdater;
import app.util2.AndroidUtils;
import app.util2.StringUtils;
import util.UriUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.AboutActivity;
import com.telvebex.fwyzl.activity.JiCunActivity;
import com.telvebex.fwyzl.activity.MenuActivity;
import com.telvebex.fwyzl.activity.MenuSimpleActivity;
import com.telvebex.fwyzl.activity.OrderPayFlowActivity;
import com.telvebex.fwyzl.activity.SaasMcActivity;
import com.telvebex.fwyzl.activity.SettingInnerActivity;
import com.telvebex.fwyzl.activity.lakala.RefundLakalaActivity;
import com.telvebex.fwyzl.activity.newland.RefundNewlandActivity;
import com.telvebex.fwyzl.config.AppConfig;

import java.io.File;
import java.util.ArrayList;

import menu.MenuItem;

import telvebex.model.system.Action;
import telvebex.model.system.ActionWith;
import telvebex.model.update.AppUpdateVersion;

public class DrawerMenu {
   /**
    * Set in initViews, which also attaches the avatar header and the item click handler to it.
    */
   protected ListView menuList;
   private DrawerLayout drawer;
   /**
    * Receives the item list built by populateMenu, so the drawer shows only what was last set
    * here.
    */
   private MenuListAdapter menuAdapter;

   //头像
   private SimpleDraweeView avatarView;

   //whether menu is open, default false.
   public boolean menuOpen;

   /**
    * Created once in initMenuItems. The click handler compares row tags with these objects by
    * identity, so they must be the same instances that populateMenu hands to the adapter.
    */
   private MenuItem mainMenuItem, simpleMenuItem;

   private MenuItem lakalaItem;
   private MenuItem newlandItem;
   private MenuItem settingItem;
   private MenuItem aboutItem;
   private MenuItem logoutItem;
   private MenuItem statisticsItem;
   private MenuItem jiCunItem;

   private MenuItem orderPayItem;

   private MenuItem updateItem; //检查更新

   /**
    * Created at the first update check and reused after that. It is package-visible because
    * UpdateCallback and the download action classes call download and install on it through the
    * drawer menu.
    */
   AppUpdater updateChecker;

   /**
    * 检查更新。
    */
   private void checkUpdate(final BaseActivity activity, String appName) {
      // Only the first call builds the updater and registers the callback, so the listener stays
      // bound to the activity passed that first time. Every call then runs a new check for the
      // given app name.
      if (updateChecker == null) {
         updateChecker = new AppUpdater(activity, false);
         updateChecker.setUpdateListener(new UpdateCallback(this, activity));
      }
      updateChecker.checkFwyzlUpdateInfo(this, appName);
   }

   /**
    * Prompt shown by PromptOnDenied and PromptOnFailure. Its single confirm button opens
    * version.Url in the browser with no follow-up action, and no cancel button is offered.
    */
   void showUpdateDialog(final BaseActivity activity, final AppUpdateVersion version) {
      activity.showAlertDialog(activity, activity.getString(R.string.tsggx), activity.getString(R.string.gxzyzlc), activity.getString(R.string.qdgx), null, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            BrowserUtils.openBrowser(activity, version.Url, activity.getString(R.string.smfygcsb), null);
         }
      }, null, false, false);
   }

   /**
    * Creates the item objects and installs the single click handler. Items are not shown until
    * populateMenu hands them to the adapter.
    */
   private void initMenuItems(final BaseActivity activity, final FWYZLApplication application, final ActionWith action, final int orderRequestCode, final int simpleOrderRequestCode, final int settingRequestCode) {
      mainMenuItem = new MenuItem(R.drawable.ic_icon_order, activity.getString(R.string.zcdd));
      simpleMenuItem = new MenuItem(R.drawable.ic_icon_task, activity.getString(R.string.jscdd));

      lakalaItem=new MenuItem(R.drawable.ic_lakala,activity.getString(R.string.lkltk));

      newlandItem=new MenuItem(R.drawable.ic_lakala,activity.getString(R.string.xdltkly));

      settingItem = new MenuItem(R.drawable.ic_icon_setting, activity.getString(R.string.xtsz));
      statisticsItem = new MenuItem(R.drawable.ic_icon_statistics, activity.getString(R.string.xtfx));
      aboutItem = new MenuItem(R.drawable.ic_icon_about, activity.getString(R.string.gywm));
      logoutItem = new MenuItem(R.drawable.ic_icon_logout, activity.getString(R.string.tcdl));

      // jiCunItem stays null unless the activity retains state, which is why the click handler
      // checks it for null before comparing.
      if (activity.retainState) {
         jiCunItem = new MenuItem(R.drawable.ic_icon_jicun, activity.getString(R.string.jc));
      }

      orderPayItem = new MenuItem(R.drawable.ic_icon_order_pay, activity.getString(R.string.dfskbsddtsdzd));
      //检查更新
      updateItem = new MenuItem(R.drawable.ic_icon_update, activity.getString(R.string.jcgx));

      menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == AdapterView.INVALID_POSITION)
               return;

            // Both order entries first clear the current table, unlock it and empty the table
            // number, so the order screen starts with no table chosen.
            if (view.getTag() == mainMenuItem) {
               application.getTableManager().setCurrTableInfo(null);
               application.getOrderManager().setIsLockTable(false);
               application.getOrderManager().setTableNo(StringUtils.emptyString());
               MenuActivity.actionStartForResult(activity, orderRequestCode);
            } else if (view.getTag() == simpleMenuItem) {
               application.getTableManager().setCurrTableInfo(null);
               application.getOrderManager().setIsLockTable(false);
               application.getOrderManager().setTableNo(StringUtils.emptyString());
               MenuSimpleActivity.actionStartForResult(activity, simpleOrderRequestCode);
            }else if (view.getTag() == lakalaItem) {
               RefundLakalaActivity.actionStartForResult(activity, 0);
            }
            else if (view.getTag() == newlandItem) {
               RefundNewlandActivity.actionStartForResult(activity, 0);
            }else if (view.getTag() == settingItem) {
               SettingInnerActivity.actionStartForResult(activity, settingRequestCode);
            } else if (view.getTag() == statisticsItem) {
               showFwyzlStatistical(activity);
               return;
            } else if (view.getTag() == aboutItem) {
               AboutActivity.actionStartForResult(activity, 0);
            } else if (view.getTag() == logoutItem) {
               application.logout();
               return;
            } else if (jiCunItem != null && view.getTag() == jiCunItem) {
               JiCunActivity.actionStartForResult(activity, 0);
               return;
            } else if (view.getTag() == orderPayItem) {
               OrderPayFlowActivity.actionStartForResult(activity, 0);
               return;
            } else if (view.getTag() == updateItem) {
               //检查更新
               checkUpdate(activity, "fwyzl-iPos");
               return;
            }

            // Only rows that fall through to here close the drawer and run the action. These are
            // the main, simple, two refund, setting and about items, plus any row whose tag
            // matches no item. The other items return early and leave the drawer open.
            closeDrawer();

            // A null action is allowed, and the drawer still closes before this check.
            if (action == null)
               return;

            action.doAction(view);
         }
      });
   }

   /**
    * Rebuilds the visible list in a fixed order from the items already created. For example, in
    * kuaican mode on a Lakala device with retainJicun false, it shows eight rows: simple, lakala,
    * setting, statistics, order pay, about, update and logout.
    */
   protected void populateMenu(AppConfig appConfig, boolean retainJicun) {
      ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

      //快餐下，移除“正常点单”
      if(!appConfig.isKuaiCanMode()) {
         menuItems.add(mainMenuItem);
      }

      menuItems.add(simpleMenuItem);

      // Lakala is checked first, so a device that matches both flags gets only the Lakala refund
      // entry.
      if (appConfig.isLakalaDevice()) {
         menuItems.add(lakalaItem);
      } else if(appConfig.isXindaluDevice()){
         menuItems.add(newlandItem);
      }

      menuItems.add(settingItem);
      menuItems.add(statisticsItem);

      if (retainJicun) {
         menuItems.add(jiCunItem);
      }

      menuItems.add(orderPayItem);
      menuItems.add(aboutItem);
      menuItems.add(updateItem);
      menuItems.add(logoutItem);

      menuAdapter.setMenuItems(menuItems);
      menuAdapter.notifyDataSetChanged();
   }

   /**
    * 存在提交记录时，弹出发送失败页面。
    */
   protected void showPendingSubmitFailed(final BaseActivity activity, FWYZLApplication application, String submitNo) {
      // The failure screen opens only when the database still holds a submit record for submitNo;
      // otherwise nothing happens.
      if (PayFlowManager.getDefaultManager().getSubmitInfo(application.getDatabase(), submitNo) != null) {
         PopSendToClientFailedActivity.actionStartForResult(activity, 0);
      }
   }

   /**
    * menuOpen is cleared here and set only in openMenu, so it follows the drawer only for changes
    * made through these two methods.
    */
   protected void closeDrawer() {
      menuOpen = false;
      this.drawer.closeDrawers();
   }

   /**
    * Opens the shared statistics screen by its function name, with the same title text as the
    * statistics menu item.
    */
   public void showFwyzlStatistical(final BaseActivity activity) {
      SaasMcActivity.actionStartForResult(activity, "WaiterFwyzlAppStatistical"/*函数名称*/, activity.getString(R.string.xtfx)/*标题*/, 0);
   }

   /**
    * The work runs inside the action given to checkPermissionByXX for READ_EXTERNAL_STORAGE. There
    * the path is resolved from the picked uri, stored in config and saved, and only then is the
    * avatar view updated.
    */
   public void trySetAvatar(final BaseActivity activity, final AppConfig config, final Uri uri) {
      activity.checkPermissionByXX(Manifest.permission.READ_EXTERNAL_STORAGE, activity, new Action() {
         @Override
         public void doAction() {
            // Any exception ends the action silently, and steps already done, such as the stored
            // path, are kept.
            try {
               String avatarUri = UriUtils.getPath(activity, uri);
               config.AvatarUri = avatarUri;

               activity.saveAppConfig();

               avatarView.setImageURI(Uri.fromFile(new File(StringUtils.notNullString(avatarUri))));
            } catch (Exception ex) {
            }
         }
      });
   }

   /**
    * Must run before openMenu or populateMenu, because it sets menuList, drawer and menuAdapter
    * and creates the items they use.
    */
   protected void initViews(final BaseActivity activity, final FWYZLApplication application, final ActionWith action, final AppConfig appConfig, final int avatarRequstCode, final int orderRequestCode, final int simpleOrderRequestCode, final int settingRequestCode) {
      menuList = (ListView) activity.findViewById(R.id.menu_list);
      drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

      LayoutInflater inflater = LayoutInflater.from(activity);

      //Add header with avatar.
      // The header only joins the window at the list's first layout, so its views are found on it.
      View header = inflater.inflate(R.layout.menu_header, menuList, false);
      // The header is added before setAdapter, as ListView expects. It takes list position 0, so
      // menu rows start at position 1.
      menuList.addHeaderView(header);

      //创建内容适配器
      menuAdapter = new MenuListAdapter(activity);
      menuList.setAdapter(menuAdapter);

      // Runs after menuList is found, since it installs the click listener on that list.
      initMenuItems(activity, application, action, orderRequestCode, simpleOrderRequestCode, settingRequestCode);

      avatarView = (SimpleDraweeView) header.findViewById(R.id.menu_header_avatar);
      // The chosen image comes back to the activity under avatarRequstCode, and this class does
      // not read that result itself.
      avatarView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(intent, avatarRequstCode);
         }
      });

      // Any exception while loading the saved avatar path is dropped, and the view is left as it
      // is.
      try {
         avatarView.setImageURI(Uri.fromFile(new File(StringUtils.notNullString(appConfig.AvatarUri))));
      } catch (Exception e) {
      }

      TextView orderDate = (TextView) header.findViewById(R.id.menu_header_order_date);
      TextView version = (TextView) header.findViewById(R.id.menu_header_version);

      // Shows the login user's display name, falling back to the R.string.kfdl text through
      // notNullString.
      orderDate.setText(StringUtils.notNullString(application.getLoginUser().getDisplayName(), activity.getString(R.string.kfdl)));
      // A version name of 1.0 is shown as v1.0.
      version.setText(String.format("v%s", AndroidUtils.getVersionName(activity)));
   }

   /**
    * Repopulates before opening, so config changes made since the last open appear in the list.
    */
   protected void openMenu(AppConfig appConfig, boolean retainJicun) {
      populateMenu(appConfig, retainJicun);
      menuOpen = true;
      drawer.openDrawer(Gravity.START);
   }
}
