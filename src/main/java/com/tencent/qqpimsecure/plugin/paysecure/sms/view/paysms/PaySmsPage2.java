/*
 * Shows the stored payment SMS messages in an expandable list. Each message can have its first
 * extracted number copied, be restored into the SMS store, or be deleted, either from its own
 * action row or in batches through a selection bar. Loading runs as a thread-pool task that
 * queries paySmsDao and posts message 1 to uiHandler, which rebuilds smsList as ScanItems and
 * refreshes the adapter. Batch actions copy selectedMap into a BatchSmsTask, which posts one
 * message 4 or 5 per item so the handler can drop it, advance the progress dialog and reset the
 * selection after the last one. Lifecycle callbacks add and remove the refresh listeners and the
 * plugin handler, and decide when the permission and download dialogs appear.
 */
package com.tencent.qqpimsecure.plugin.paysecure.sms.view.paysms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.PiPaySecure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import meri.pluginsdk.PluginIntent;
import meri.pluginsdk.PluginMessageHandler;
import meri.service.aresengine.model.MessageEntity;
import meri.service.aresengine.model.SmsEntity;
import meri.service.usespermission.PermissionGuide;
import meri.service.usespermission.PermissionUtil;

import pay.safety.ui.AddressResolver;
import pay.safety.ui.AppNameResolver;
import pay.safety.ui.Callbacks;
import pay.safety.ui.CanonicalAddressResolver;
import pay.safety.ui.ContactLookup;
import pay.safety.ui.DoneCallback;
import pay.safety.ui.ImageLoader;
import pay.safety.ui.MmsNotifier;
import pay.safety.ui.PaySmsDao;
import pay.safety.ui.ResourceHelper;
import pay.safety.ui.ResultCallback;
import pay.safety.ui.ScanItem;
import pay.safety.ui.SecureHelper;
import pay.safety.ui.SmsDao;
import pay.safety.ui.SmsNumberParser;
import pay.safety.ui.TimeFormatter;

import tcs.CommonHandler;
import tcs.Contact;
import tcs.Conversation;
import tcs.DebugConfig;
import tcs.DownloadState;
import tcs.GlobalFlags;
import tcs.OperationButton;
import tcs.PermissionHelper;
import tcs.StatReporter;
import tcs.ThreadPoolService;

import tmsdk.common.EnvInfo;

import uilib.components.BackgroundView;
import uilib.components.QBatchOperationBar;
import uilib.components.QButton;
import uilib.components.QDialog;
import uilib.components.QLoadingView;
import uilib.components.QOperationBar;
import uilib.components.QProgressDialog;
import uilib.components.QTextView;
import uilib.components.QToast;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.BatchTemplate;
import uilib.templates.ContentTemplate;

/**
 * The lint suppression covers selectedMap, a HashMap keyed by boxed Integer positions.
 */
@SuppressLint({"UseSparseArrays"})
public class PaySmsPage2
  extends BasePage
  implements ResultCallback
{
  // Installed on PiPaySecure and paySmsDao in onResume and cleared in onPause. When notified, it
  // only posts -1 to the page's own handler, the same message sent from onCreate, onStart and
  // onNewIntent. It does not call loadSms.
  private DoneCallback refreshListener = new DoneCallback()
  {
    @Override
    public void onDone()
    {
      PaySmsPage2.this.getHandler().sendEmptyMessage(-1);
    }
  };
  protected PaySmsListAdapter adapter;
  // Maps a list position at the time of selection to its ScanItem. The adapter gets the same map
  // instance, so selections made in the list and by select-all land in one place.
  protected HashMap<Integer, ScanItem> selectedMap;
  protected ActionSlideExpandableListView listView;
  protected BackgroundView emptyView;
  protected QLoadingView loadingView;
  protected BatchTemplate batchTemplate;
  protected QTextView countText;
  // True while the batch buttons are enabled. enableBatchMode and disableBatchMode act only when
  // this value actually changes.
  protected boolean batchMode;
  // -1 means no count has been seen yet. This makes the next onAction update the buttons even when
  // the new count is 0.
  protected int lastCheckedCount;
  protected OperationButton deleteButton;
  protected OperationButton recoverButton;
  protected List<ScanItem> smsList;
  protected PaySmsDao paySmsDao;
  protected SmsDao smsDao;
  protected AddressResolver addressResolver;
  // Set while building the list when any loaded message has read state 0. onPause then marks
  // everything read.
  protected boolean hasUnread = false;
  protected PluginMessageHandler pluginHandler;
  // Limits the download dialog in onResume to the first resume. onNewIntent shows it without
  // checking this flag.
  protected boolean shouldShowDownload;
  protected QDialog permissionDialog = null;
  // Written from the plugin message handler and read by showPermissionDialog. The dialog appears
  // only while this is true.
  protected volatile boolean needsPermissionDialog = false;
  protected PermissionHelper permissionHelper;
  // Filled by requestSmsPermissions with the permissions not yet held. It survives recreation
  // through onSaveInstanceState and is rechecked when the settings screen returns with 2021.
  public ArrayList<String> deniedPermissions;
  protected CommonHandler uiHandler = null;
  protected QProgressDialog progressDialog;
  
  public PaySmsPage2(Context context)
  {
    // initHandler runs here, so uiHandler exists before onCreate's loadSms task can post its
    // result to it.
    super(context, R.layout.pay_sms_list_page);
    this.paySmsDao = PaySmsDao.getInstance();
    this.selectedMap = new HashMap();
    this.smsList = new ArrayList();
    this.batchMode = false;
    this.smsDao = new SmsDao();
    this.addressResolver = new CanonicalAddressResolver();
    this.shouldShowDownload = true;
    this.lastCheckedCount = -1;
    this.permissionHelper = ((PermissionHelper)PiPaySecure.getInstance().getPluginContext().getService(16));
    this.deniedPermissions = new ArrayList();
    initHandler();
  }
  
  @Override
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    // The restored list can be null when the key was never saved. The 2021 branch of
    // onActivityResult guards against that.
    if (savedState != null) {
      this.deniedPermissions = savedState.getStringArrayList("permissionsDenied");
    }
    getHandler().sendEmptyMessage(-1);
    this.listView = this.rootView.findViewById(R.id.pay_sms_list);
    this.countText = ResourceHelper.findView(this.rootView, R.id.pay_sms_count_text);
    // countText must be found before this call. A count of 0 hides it until the first load
    // arrives.
    updateCountText(0);
    // The empty background is shown first and is then covered by the loading overlay below. Both
    // use batchTemplate, so createContentView must already have run.
    initBackground();
    // The adapter is built here, before loadSms, so it exists by the time the handler processes
    // the load result on the main looper.
    initListAndActions();
    loadSms();
    this.loadingView = new QLoadingView(this.mContext, 1);
    this.loadingView.startRotationAnimation();
    ((ContentTemplate)this.batchTemplate).showOverlay(this.loadingView);
    registerPluginListener();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putStringArrayList("permissionsDenied", this.deniedPermissions);
  }
  
  private void initHandler()
  {
    // Bound to the main looper, so every list change posted from worker tasks runs on the UI
    // thread. Message 1 carries a loaded list, and messages 4 and 5 report one deleted or restored
    // item. Messages 2 and 3 are ignored.
    this.uiHandler = new CommonHandler(this.mContext.getMainLooper()) {
      @Override
      public void handleMessage(Message msg)
      {
        switch (msg.what)
        {
        case 2: 
        case 3: 
        default: 
          break;
        case 1: 
          List loadedList = (List)msg.obj;
          // A null result keeps the items already shown. The adapter and count are still refreshed
          // below, which also replaces the loading overlay.
          if (loadedList != null)
          {
            PaySmsPage2.this.smsList.clear();
            // Each MessageEntity becomes a ScanItem: the title is the resolved sender, the summary
            // is the formatted date, and the rich text is the body with its code highlighted.
            Iterator iterator = loadedList.iterator();
            while (iterator.hasNext())
            {
              MessageEntity sms = (MessageEntity)iterator.next();
              ScanItem item = new ScanItem();
              item.title = PaySmsPage2.this.resolveSenderName(sms);
              item.scanResult = sms;
              item.summary = TimeFormatter.formatDate(sms.getDate());
              String body = sms.getBody();
              item.richText = new SpannableStringBuilder(body);
              // Highlight the first number extracted from the body
              int[] span = PaySmsPage2.this.findCodeSpan(body);
              // For "Code 123456 valid", findCodeSpan returns [5, 11], so the colour covers
              // "123456". With no number found, the code is "", giving the span [0, 0].
              item.richText.setSpan(new ForegroundColorSpan(ResourceHelper.get().getColor(R.color.pay_sms_code_highlight)), span[0], span[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
              PaySmsPage2.this.smsList.add(item);
              if (sms.getReadState() == 0) {
                PaySmsPage2.this.hasUnread = true;
              }
            }
          }
          // The adapter is attached only on the first load, so the expand toggle and action row
          // ids are registered once.
          if (PaySmsPage2.this.listView.getAdapter() == null)
          {
            PaySmsPage2.this.listView.setAdapter(PaySmsPage2.this.adapter);
            PaySmsPage2.this.listView.setExpandInfo(R.id.pay_sms_item_expand_toggle, R.id.pay_sms_item_actions);
          }
          if (PaySmsPage2.this.smsList != null)
          {
            PaySmsPage2.this.updateCountText(PaySmsPage2.this.smsList.size());
            PaySmsPage2.this.notifyDataSetChanged();
          }
          break;
        case 4: 
          // The worker posts the ScanItem itself, so remove() matches by object rather than by
          // position. arg1 is the 1-based index and arg2 the total: with 3 items selected, the
          // messages are 1/3, 2/3 and 3/3, and only the last one resets the selection.
          PaySmsPage2.this.smsList.remove(msg.obj);
          PaySmsPage2.this.updateProgress(1, msg.arg1, msg.arg2);
          if (msg.arg1 == msg.arg2) {
            PaySmsPage2.this.resetSelection();
          }
          break;
        case 5: 
          // Same handling as delete, but the progress title says restoring.
          PaySmsPage2.this.smsList.remove(msg.obj);
          PaySmsPage2.this.updateProgress(2, msg.arg1, msg.arg2);
          if (msg.arg1 == msg.arg2) {
            PaySmsPage2.this.resetSelection();
          }
          break;
        }
      }
    };
  }
  
  // Called after the last batch item is processed. It leaves checkable mode, hides the bar,
  // re-arms lastCheckedCount, refreshes the list, closes the progress dialog and shows the new
  // total.
  private void resetSelection()
  {
    this.selectedMap.clear();
    this.adapter.setCheckable(false);
    hideBatchBar();
    this.lastCheckedCount = -1;
    notifyDataSetChanged();
    dismissProgressDialog();
    updateCountText(this.smsList.size());
  }
  
  private void initBackground()
  {
    this.emptyView = new BackgroundView(this.mContext);
    this.emptyView.setViewUseType(1);
    this.emptyView.setBackgroundDrawable(R.drawable.img_pay_sms_empty);
    this.emptyView.setIntroduce1(ResourceHelper.get().getString(R.string.pay_sms_empty));
    showEmptyState(true);
  }
  
  private void updateCountText(int count)
  {
    // 8 and 0 are the Android View.GONE and View.VISIBLE values. A count of 5 is formatted into
    // the pay_sms_count string.
    if (count == 0)
    {
      this.countText.setVisibility(8);
    }
    else
    {
      this.countText.setVisibility(0);
      String text = String.format(ResourceHelper.get().getString(R.string.pay_sms_count), count);
      this.countText.setText(text);
    }
  }
  
  private void initListAndActions()
  {
    // smsList and selectedMap are passed as the same instances. Removals made by the handler show
    // in the adapter once refresh() runs.
    this.adapter = new PaySmsListAdapter(this.mContext, this.smsList, this.selectedMap, new Callbacks.ActionCallback()
    {
      @Override
      public void onAction()
      {
        // The adapter calls this when the selection changes. Work happens only when the count
        // differs from the last one seen. For example, with 3 items and 2 checked, the buttons
        // read "…(2)" and select-all is cleared. Checking the third sets select-all again.
        int checkedCount = PaySmsPage2.this.selectedMap.size();
        if (checkedCount != PaySmsPage2.this.lastCheckedCount)
        {
          PaySmsPage2.this.lastCheckedCount = checkedCount;
          QButton deleteBtn = PaySmsPage2.this.batchTemplate.getOperationBar().getButton(PaySmsPage2.this.deleteButton);
          QButton recoverBtn = PaySmsPage2.this.batchTemplate.getOperationBar().getButton(PaySmsPage2.this.recoverButton);
          String deleteText = ResourceHelper.get().getString(R.string.pay_sms_delete);
          String recoverText = ResourceHelper.get().getString(R.string.pay_sms_restore);
          // Zero checked keeps the bar visible but disables its buttons and restores their plain
          // labels.
          if (checkedCount == 0)
          {
            PaySmsPage2.this.disableBatchMode();
            PaySmsPage2.this.batchTemplate.setAllChecked(false);
          }
          else
          {
            if (checkedCount > 0)
            {
              PaySmsPage2.this.enableBatchMode();
              deleteBtn.setText(deleteText + "(" + checkedCount + ")");
              recoverBtn.setText(recoverText + "(" + checkedCount + ")");
              PaySmsPage2.this.batchTemplate.setAllChecked(false);
            }
            // Select-all is first cleared above, then set here only when every listed item is
            // checked.
            if (checkedCount == PaySmsPage2.this.smsList.size()) {
              PaySmsPage2.this.batchTemplate.setAllChecked(true);
            }
          }
        }
      }
    }, this);
    this.listView.setItemClickCallback(new Callbacks.BoolIntCallback()
    {
      @Override
      public boolean onCheck(int position)
      {
        // Outside checkable mode a tap toggles the item's expansion, marks an unread message read
        // in memory and in paySmsDao, and returns true. In checkable mode it returns false.
        boolean handled = false;
        if (!PaySmsPage2.this.adapter.isCheckable())
        {
          PaySmsPage2.this.adapter.toggleExpanded(position, false);
          final MessageEntity sms = ((ScanItem)PaySmsPage2.this.smsList.get(position)).scanResult;
          if (sms.getReadState() == 0)
          {
            ((SmsEntity)sms).readState = 1;
            PaySmsPage2.this.paySmsDao.markReadById((int)sms.getId());
          }
          // For the last row, the list scrolls to the end 300 ms later so the row's expanded
          // actions can be seen.
          if (position == PaySmsPage2.this.smsList.size() - 1) {
            PaySmsPage2.this.listView.postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                PaySmsPage2.this.listView.setSelection(PaySmsPage2.this.adapter.getCount() - 1);
              }
            }, 300L);
          }
          handled = true;
        }
        return handled;
      }
    });
    this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
      {
        // A long press outside checkable mode enters selection. The bar is shown with disabled
        // buttons until onAction sees a count, and the pressed item is selected. The long press is
        // always consumed by returning true.
        if (!PaySmsPage2.this.adapter.isCheckable())
        {
          PaySmsPage2.this.showBatchBar();
          PaySmsPage2.this.disableBatchMode();
          PaySmsPage2.this.adapter.selectItem(position);
          PaySlideExpandableAdapter expandableAdapter = (PaySlideExpandableAdapter)PaySmsPage2.this.listView.getAdapter();
          // Any open action row on the pressed item is collapsed by clicking its toggle when the
          // row is visible (0 is View.VISIBLE).
          expandableAdapter.resetExpandState();
          if (expandableAdapter.getExpandableView(view).getVisibility() == 0) {
            expandableAdapter.getExpandToggleButton(view).performClick();
          }
        }
        return true;
      }
    });
    this.listView.setItemActionListener(new ActionSlideExpandableListView.ItemActionListener()
    {
      @Override
      public void onItemAction(View itemView, View actionView, int position)
      {
        final MessageEntity sms = ((ScanItem)PaySmsPage2.this.smsList.get(position)).scanResult;
        if (actionView.getId() == R.id.pay_sms_item_copy_code)
        {
          // Uses the same choice as findCodeSpan, so the copied text is exactly the highlighted
          // text. An empty string is copied when the body has no number.
          List numbers = SmsNumberParser.extractNumbersAfterCode(sms.getBody());
          if (numbers.size() == 0) {
            numbers = SmsNumberParser.extractNumbers(sms.getBody());
          }
          String code;
          if (numbers.size() != 0) {
            code = (String)numbers.get(0);
          } else {
            code = "";
          }
          ((ClipboardManager)PaySmsPage2.this.mContext.getSystemService("clipboard")).setText(code);
          QToast.showShort(PaySmsPage2.this.mContext, ResourceHelper.get().getString(R.string.pay_sms_code_copied));
        }
        else if (actionView.getId() == R.id.pay_sms_item_restore)
        {
          // Restore first removes the row from the pay store. Only when a row was actually deleted
          // does the item leave the list, the request bundle go out, the message get written back
          // through saveSmsToThread, and the stat get reported.
          if (PaySmsPage2.this.paySmsDao.deleteById((int)sms.getId()) > 0)
          {
            PaySmsPage2.this.adapter.removeItemAnimated(position);
            Bundle request = new Bundle();
            request.putInt("todo", 11863035);
            request.putString("number", sms.getAddress());
            request.putLong("time", System.currentTimeMillis());
            PiPaySecure.getInstance().sendRequest(request, null);
            PaySmsPage2.this.saveSmsToThread(sms);
            StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 28779, 4);
          }
        }
        else if (PaySmsPage2.this.paySmsDao.deleteById((int)sms.getId()) > 0) {
          PaySmsPage2.this.adapter.removeItemAnimated(position);
        }
        // After every action the item's toggle is clicked to close its action row, and the
        // adapter's expanded state for that position is cleared.
        itemView.findViewById(R.id.pay_sms_item_expand_toggle).performClick();
        PaySmsPage2.this.adapter.toggleExpanded(position, false);
        // The count and empty state are recomputed 500 ms later from smsList, which the adapter's
        // animated removal shares.
        PaySmsPage2.this.listView.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            PaySmsPage2.this.updateCountText(PaySmsPage2.this.smsList.size());
            PaySmsPage2.this.showEmptyState(PaySmsPage2.this.smsList.size() == 0);
          }
        }, 500L);
      }
    }, new int[] { R.id.pay_sms_item_copy_code, R.id.pay_sms_item_restore, R.id.pay_sms_item_delete });
  }
  
  private void loadSms()
  {
    // The query runs on the thread pool under the name "load_sms". The list, which may be null, is
    // handed to the main looper as message 1, so smsList is only changed on the UI thread.
    Runnable loadTask = new Runnable()
    {
      @Override
      public void run()
      {
        List loadedList = PaySmsPage2.this.paySmsDao.queryAll();
        PaySmsPage2.this.uiHandler.obtainMessage(1, loadedList).sendToTarget();
      }
    };
    ((ThreadPoolService)PiPaySecure.getInstance().getPluginContext().getService(4)).addTask(loadTask, "load_sms");
  }
  
  @Override
  public Object getData()
  {
    // Queries on whatever thread calls getData. onDataLoaded then routes the result through the
    // same message 1 path as loadSms.
    return this.paySmsDao.queryAll();
  }
  
  @Override
  public void onDataLoaded(Object data)
  {
    this.uiHandler.obtainMessage(1, data).sendToTarget();
  }
  
  public BaseTemplate createContentView()
  {
    ArrayList buttons = new ArrayList();
    // Both batch buttons do nothing with an empty selection. Otherwise they show the progress
    // dialog and queue a BatchSmsTask with action 4 for delete or 5 for restore. Those same
    // numbers come back as handler messages.
    this.deleteButton = new OperationButton(ResourceHelper.get().getString(R.string.pay_sms_delete), 21, new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (PaySmsPage2.this.selectedMap.size() > 0)
        {
          PaySmsPage2.this.showProgressDialog();
          ((ThreadPoolService)PiPaySecure.getInstance().getPluginContext().getService(4)).addTask(new BatchSmsTask(4, PaySmsPage2.this.selectedMap), "del_sms");
        }
      }
    });
    this.recoverButton = new OperationButton(ResourceHelper.get().getString(R.string.pay_sms_restore), 19, new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (PaySmsPage2.this.selectedMap.size() > 0)
        {
          PaySmsPage2.this.showProgressDialog();
          ((ThreadPoolService)PiPaySecure.getInstance().getPluginContext().getService(4)).addTask(new BatchSmsTask(5, PaySmsPage2.this.selectedMap), "recover_sms");
        }
      }
    });
    buttons.add(this.deleteButton);
    buttons.add(this.recoverButton);
    this.batchTemplate = new BatchTemplate(this.mContext, ResourceHelper.get().getString(R.string.pay_sms_list_title), "h5", new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        SecureHelper.openSettingsPage();
      }
    }, buttons, new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The checkbox is toggled and then read back. When checked, every index 0..size-1 is put
        // into selectedMap and each item is marked checked. When unchecked, the map is cleared and
        // every flag is reset.
        boolean checked = PaySmsPage2.this.batchTemplate.getCheckBox().isChecked();
        PaySmsPage2.this.batchTemplate.setAllChecked(!checked);
        int size = PaySmsPage2.this.smsList.size();
        if (PaySmsPage2.this.batchTemplate.getCheckBox().isChecked())
        {
          for (int index = 0; index < size; index++)
          {
            ((ScanItem)PaySmsPage2.this.smsList.get(index)).checked = true;
            PaySmsPage2.this.selectedMap.put(Integer.valueOf(index), PaySmsPage2.this.smsList.get(index));
          }
        }
        else
        {
          PaySmsPage2.this.selectedMap.clear();
          for (int index = 0; index < size; index++) {
            ((ScanItem)PaySmsPage2.this.smsList.get(index)).checked = false;
          }
        }
        PaySmsPage2.this.notifyDataSetChanged();
      }
    });
    this.batchTemplate.setBackClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PaySmsPage2.this.handleBack();
      }
    });
    this.batchTemplate.setHeaderImageShown(true);
    this.batchTemplate.setHeaderImage(R.drawable.img_pay_sms_header);
    // The bar starts hidden and appears only after a long press.
    hideBatchBar();
    return this.batchTemplate;
  }
  
  private void hideBatchBar()
  {
    // The operation bar and its checkbox container are always hidden and shown together.
    this.batchTemplate.getOperationBar().setVisibility(View.GONE);
    ((QBatchOperationBar)this.batchTemplate.getOperationBar()).getCheckBoxContainer().setVisibility(View.GONE);
  }
  
  private void showBatchBar()
  {
    this.batchTemplate.getOperationBar().setVisibility(View.VISIBLE);
    ((QBatchOperationBar)this.batchTemplate.getOperationBar()).getCheckBoxContainer().setVisibility(View.VISIBLE);
  }
  
  private void disableBatchMode()
  {
    // Acts only on a real transition. batchTemplate or its bar may not exist yet, in which case
    // only the flag changes. The labels lose their counts here.
    if (this.batchMode)
    {
      if (this.batchTemplate != null)
      {
        QOperationBar bar = this.batchTemplate.getOperationBar();
        if (bar != null)
        {
          bar.setClickable(false);
          bar.getButton(this.deleteButton).setEnabled(false);
          bar.getButton(this.recoverButton).setEnabled(false);
          bar.getButton(this.deleteButton).setText(ResourceHelper.get().getString(R.string.pay_sms_delete));
          bar.getButton(this.recoverButton).setText(ResourceHelper.get().getString(R.string.pay_sms_restore));
        }
      }
      this.batchMode = false;
    }
  }
  
  private void enableBatchMode()
  {
    // The mirror of disableBatchMode, except it leaves the labels alone. onAction sets them with
    // the count right after this call.
    if (!this.batchMode)
    {
      if (this.batchTemplate != null)
      {
        QOperationBar bar = this.batchTemplate.getOperationBar();
        if (bar != null)
        {
          bar.setClickable(true);
          bar.getButton(this.deleteButton).setEnabled(true);
          bar.getButton(this.recoverButton).setEnabled(true);
        }
      }
      this.batchMode = true;
    }
  }
  
  private void handleBack()
  {
    // Back first leaves selection mode. A second back finishes the activity.
    if (this.adapter.isCheckable()) {
      cancelSelection();
    } else {
      getActivity().finish();
    }
  }
  
  // Unlike resetSelection, this clears each item's checked flag and does not touch the progress
  // dialog or the count text.
  private void cancelSelection()
  {
    this.adapter.setCheckable(false);
    hideBatchBar();
    Iterator iterator = this.smsList.iterator();
    while (iterator.hasNext()) {
      ((ScanItem)iterator.next()).checked = false;
    }
    this.selectedMap.clear();
    this.lastCheckedCount = -1;
    notifyDataSetChanged();
  }
  
  @Override
  public void onStart()
  {
    // Sends only -1 to the page handler. No reload happens here.
    getHandler().sendEmptyMessage(-1);
  }
  
  @Override
  public void onPause()
  {
    // Listeners are removed before pausing, so refreshListener is not called while the page is in
    // the background.
    PiPaySecure.getInstance().setCallback(null);
    this.paySmsDao.setListener(null);
    super.onPause();
    // Anything loaded as unread is marked read in the store in one call, and then the indicator is
    // refreshed.
    if (this.hasUnread)
    {
      this.paySmsDao.markAllRead();
      MmsNotifier.refreshIndicator(this.mContext);
    }
    ImageLoader iconLoader = this.adapter == null ? null : this.adapter.getIconLoader();
    if (iconLoader != null) {
      iconLoader.pause();
    }
  }
  
  public Object registerPluginListener()
  {
    // The handler is created once and reused on later calls. It is registered again with 65537
    // each time this runs.
    if (this.pluginHandler == null)
    {
      this.pluginHandler = new PluginMessageHandler()
      {
        @Override
        public boolean handleMessage(Message msg)
        {
          boolean handled = true;
          if (msg.what == 65537)
          {
            // Only messages with what 65537 return handled = true. Every other message returns
            // false after its case runs.
            int state = msg.arg1;
          }
          else
          {
            switch (msg.what)
            {
            case 3: 
            case 4: 
            {
              boolean debugEnabled = DebugConfig.isDebugMode();
              // The flag is set before posting, so showPermissionDialog sees it when it runs on
              // uiHandler's main looper.
              PaySmsPage2.this.needsPermissionDialog = true;
              PaySmsPage2.this.uiHandler.post(new Runnable()
              {
                @Override
                public void run()
                {
                  PaySmsPage2.this.showPermissionDialog(PaySmsPage2.this.mContext);
                }
              });
              break;
            }
            case 1: 
            case 2: 
            {
              boolean debugEnabled = DebugConfig.isDebugMode();
              // Clearing the flag stops later showPermissionDialog calls, including the one in
              // onResume, from showing the dialog.
              PaySmsPage2.this.needsPermissionDialog = false;
              break;
            }
            case 5: 
              PiPaySecure.getInstance().showDesktopView(11863021, new Bundle());
              break;
            default: 
              break;
            }
            handled = false;
          }
          return handled;
        }
      };
      Bundle request = new Bundle();
      request.putInt("todo", 11862025);
      this.pluginHandler.setData(request);
    }
    // Released with 65538 in onDestroy()
    PiPaySecure.getInstance().manageHandler(65537, this.pluginHandler);
    return null;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // The handler is released only if registerPluginListener created it.
    if (this.pluginHandler != null) {
      PiPaySecure.getInstance().manageHandler(65538, this.pluginHandler);
    }
    if (this.adapter != null) {
      this.adapter.getIconLoader().release();
    }
  }
  
  private String resolveSenderName(MessageEntity sms)
  {
    // With no address, the name comes from the conversation's recipients and stays "" when smsDao
    // has no conversation for the thread. With an address, it is the contact's display name, or
    // the raw address when no contact matches.
    String senderName = "";
    String address = sms.getAddress();
    if (TextUtils.isEmpty(address))
    {
      Conversation conversation = this.smsDao.getConversation(sms.getThreadId());
      if (conversation != null) {
        senderName = AppNameResolver.resolveNames(this.addressResolver.parseAddressIds(conversation.getRecipientIds()), new AtomicBoolean());
      }
    }
    else
    {
      Contact contact = ContactLookup.findContact(address);
      senderName = contact == null ? sms.getAddress() : ContactLookup.getDisplayName(contact);
    }
    return senderName;
  }
  
  public void notifyDataSetChanged()
  {
    // hideOverlay also removes the loading view, so the first refresh after a load replaces the
    // spinner.
    this.adapter.refresh();
    showEmptyState(this.smsList.size() == 0);
  }
  
  private void showEmptyState(boolean empty)
  {
    if (empty) {
      ((ContentTemplate)this.batchTemplate).showOverlay(this.emptyView);
    } else {
      ((ContentTemplate)this.batchTemplate).hideOverlay();
    }
  }
  
  @Override
  public void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    getHandler().sendEmptyMessage(-1);
    // A new intent reloads the list behind the loading overlay. When isPluginSupported, it shows
    // the download dialog every time.
    loadSms();
    this.loadingView.startRotationAnimation();
    ((ContentTemplate)this.batchTemplate).showOverlay(this.loadingView);
    if (isPluginSupported()) {
      showDownloadDialog(getActivity());
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Registered here and cleared in onPause, so store changes trigger refreshListener only while
    // the page is resumed.
    PiPaySecure.getInstance().setCallback(this.refreshListener);
    this.paySmsDao.setListener(this.refreshListener);
    if (isPluginSupported())
    {
      if (this.shouldShowDownload)
      {
        showDownloadDialog(getActivity());
        this.shouldShowDownload = false;
      }
    }
    else
    {
      // Android SMS and contacts permissions are checked only when permissionHelper already
      // reports a grant and the platform supports runtime permissions. showPermissionDialog then
      // runs whatever that result was.
      if ((this.permissionHelper.isGranted()) && (PermissionUtil.isRuntimePermissionSupported())) {
        requestSmsPermissions();
      }
      showPermissionDialog(getActivity());
    }
    ImageLoader iconLoader = this.adapter == null ? null : this.adapter.getIconLoader();
    if (iconLoader != null) {
      iconLoader.resume();
    }
  }
  
  private void showPermissionDialog(Context context)
  {
    // All four conditions must hold: the helper is available, it has no grant, a plugin message
    // asked for the dialog, and dialogs are not globally blocked.
    if ((this.permissionHelper.isAvailable()) && (!this.permissionHelper.isGranted()) && (this.needsPermissionDialog) && (!GlobalFlags.dialogBlocked))
    {
      // Built lazily. The dismiss listener nulls the field, so the next call after a dismiss
      // builds a fresh dialog.
      if (this.permissionDialog == null)
      {
        this.permissionDialog = new QDialog(context);
        this.permissionDialog.setTitle(ResourceHelper.get().getString(R.string.sms_permission_title));
        this.permissionDialog.setMessage(ResourceHelper.get().getString(R.string.sms_permission_message));
        this.permissionDialog.setPositiveButton(ResourceHelper.get().getString(R.string.sms_permission_allow), new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // Request code 2019 comes back to onActivityResult, which records the grant or shows
            // the denied toast.
            PaySmsPage2.this.permissionHelper.requestGrant(PiPaySecure.getInstance(), 2019);
            if (PaySmsPage2.this.permissionDialog != null) {
              PaySmsPage2.this.permissionDialog.dismiss();
            }
          }
        });
        this.permissionDialog.setNegativeButton(ResourceHelper.get().getString(R.string.sms_permission_cancel), new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            if (PaySmsPage2.this.permissionDialog != null) {
              PaySmsPage2.this.permissionDialog.dismiss();
            }
            // Refusing leaves the page entirely.
            PaySmsPage2.this.getActivity().finish();
          }
        });
        this.permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
          @Override
          public void onDismiss(DialogInterface dialog)
          {
            PaySmsPage2.this.permissionDialog = null;
          }
        });
      }
      if ((this.permissionDialog != null) && (!this.permissionDialog.isShowing())) {
        this.permissionDialog.show();
      }
    }
  }
  
  private void showDownloadDialog(Context context)
  {
    // Nothing is shown unless DownloadState.needsDownload() is true. Each call builds and shows a
    // new dialog.
    if (DownloadState.needsDownload())
    {
      final QDialog downloadDialog = new QDialog(context);
      downloadDialog.setTitle(ResourceHelper.get().getString(R.string.pay_sms_download_title));
      downloadDialog.setMessage(ResourceHelper.get().getString(R.string.pay_sms_download_message));
      downloadDialog.setNegativeButton(ResourceHelper.get().getString(R.string.common_cancel), new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          downloadDialog.dismiss();
          PaySmsPage2.this.getActivity().finish();
        }
      });
      downloadDialog.setPositiveButton(ResourceHelper.get().getString(R.string.pay_sms_download), new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          downloadDialog.dismiss();
          // The start_download extra is set on the PluginIntent before the activity is started.
          PluginIntent pluginIntent = new PluginIntent(7798785);
          pluginIntent.putExtra("start_download", true);
          PiPaySecure.getInstance().startPluginActivity(pluginIntent, false);
          StatReporter.report(PiPaySecure.getInstance().getPluginContext(), 388012, 4);
        }
      });
      downloadDialog.show();
    }
  }
  
  private Boolean requestSmsPermissions()
  {
    // Returns TRUE only when checkPermissions returns 1. Otherwise deniedPermissions holds the
    // missing ones, and either a system request (2020) or a guide dialog is started, and FALSE is
    // returned.
    String[] permissions = { "android.permission.READ_CONTACTS", "android.permission.READ_SMS" };
    this.deniedPermissions.clear();
    Boolean granted;
    if (PermissionUtil.checkPermissions(this.mContext, permissions, this.deniedPermissions) == 1)
    {
      granted = Boolean.valueOf(true);
    }
    else
    {
      final String[] deniedArray = (String[])this.deniedPermissions.toArray(new String[0]);
      if (!PermissionUtil.needsManualGrant(getActivity(), this.deniedPermissions))
      {
        try
        {
          // Failures from the system request are printed and otherwise ignored. The method still
          // returns FALSE.
          PermissionUtil.requestPermissions(getActivity(), 2020, deniedArray);
        }
        catch (Throwable e)
        {
          e.printStackTrace();
        }
        granted = Boolean.valueOf(false);
      }
      else
      {
        // Explain the missing permissions and offer to open the settings
        StringBuilder builder = new StringBuilder(ResourceHelper.get().getString(R.string.sms_permission_guide_prefix));
        // Only READ_SMS and READ_CONTACTS add text. Pieces are appended in the order of the denied
        // array.
        for (String permission : deniedArray)
        {
          if (permission.equals("android.permission.READ_SMS")) {
            builder.append(ResourceHelper.get().getString(R.string.sms_permission_guide_read_sms));
          } else if (permission.equals("android.permission.READ_CONTACTS")) {
            builder.append(ResourceHelper.get().getString(R.string.sms_permission_guide_read_contacts));
          }
        }
        String text = builder.toString();
        // The final character of the joined text is dropped before the suffix is added.
        String message = text.substring(0, text.length() - 1) + ResourceHelper.get().getString(R.string.sms_permission_guide_suffix);
        PermissionUtil.showGuideDialog(this.mContext, message, true, new PermissionGuide.Callback()
        {
          public void onChoice(int choice)
          {
            // Choice 0 finishes the activity. Choice 1 opens the permission settings with 2021,
            // whose return is handled in onActivityResult.
            switch (choice)
            {
            case 0: 
              PaySmsPage2.this.getActivity().finish();
              break;
            case 1: 
              PermissionUtil.openPermissionSettings(PaySmsPage2.this.getActivity(), 2021, deniedArray);
              break;
            default: 
              break;
            }
          }
        });
        granted = Boolean.valueOf(false);
      }
    }
    return granted;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // -1 is Activity.RESULT_OK. On runtime-permission platforms the grant is recorded only after
    // requestSmsPermissions finds every Android permission held. Otherwise it is recorded
    // directly.
    if ((requestCode == 2019) && (resultCode == -1))
    {
      if (Boolean.valueOf(PermissionUtil.isRuntimePermissionSupported()).booleanValue())
      {
        if (requestSmsPermissions() == true) {
          this.permissionHelper.setGranted(PiPaySecure.getInstance(), true);
        }
      }
      else {
        this.permissionHelper.setGranted(PiPaySecure.getInstance(), true);
      }
    }
    else if ((resultCode != -1) && (requestCode == 2019))
    {
      QToast.showLong(getActivity(), ResourceHelper.get().getString(R.string.sms_permission_denied));
    }
    else if (requestCode == 2020)
    {
      // The system results are reported as they are. Only resultCode 1 records the grant, and any
      // other code finishes the activity.
      PermissionUtil.reportResults(181, 11862022, data.getStringArrayExtra("permissions"), data.getIntArrayExtra("grants_rsts"));
      if (resultCode == 1) {
        this.permissionHelper.setGranted(PiPaySecure.getInstance(), true);
      } else {
        getActivity().finish();
      }
    }
    else if (requestCode == 2021)
    {
      // Nothing is reported when no permissions were recorded as denied.
      if ((this.deniedPermissions == null) || (this.deniedPermissions.size() == 0)) {
        return;
      }
      String[] permissions = (String[])this.deniedPermissions.toArray(new String[0]);
      int[] grantResults = new int[this.deniedPermissions.size()];
      ArrayList stillDenied = new ArrayList();
      PermissionUtil.checkPermissions(this.mContext, permissions, stillDenied);
      // Results use -1 for still denied and 0 for granted. For example, if READ_SMS and
      // READ_CONTACTS were denied and only READ_SMS still is, the report is [-1, 0].
      for (int index = 0; index < permissions.length; index++) {
        if (stillDenied.contains(permissions[index])) {
          grantResults[index] = -1;
        } else {
          grantResults[index] = 0;
        }
      }
      PermissionUtil.reportResults(181, 11862022, permissions, grantResults);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  private Uri saveSmsToThread(MessageEntity sms)
  {
    Long threadId = sms.getThreadId();
    String address = sms.getAddress();
    // A missing or zero thread id is looked up from the single address, but only SmsEntity
    // instances receive it. Other entities are inserted with their original thread id.
    if (((threadId == null) || (threadId.longValue() == 0L)) && (address != null))
    {
      ArrayList addresses = new ArrayList();
      addresses.add(address);
      Long newThreadId = this.smsDao.getThreadId(addresses);
      if ((sms instanceof SmsEntity)) {
        ((SmsEntity)sms).setThreadId(newThreadId);
      }
    }
    // Returns the Uri from insertSms for the written message.
    return this.smsDao.insertSms(sms);
  }
  
  private boolean isPluginSupported()
  {
    // True only when EnvInfo is available and reports type 2.
    return (EnvInfo.isAvailable()) && (EnvInfo.getType() == 2);
  }
  
  @Override
  public boolean onBackPressed()
  {
    handleBack();
    return true;
  }
  
  @Override
  public void onResult(boolean success, int code)
  {
    // A failed result leaves the list untouched, and the code is not used.
    if (success) {
      notifyDataSetChanged();
    }
  }
  
  private void showProgressDialog()
  {
    // Created once and reused. It is not cancelable, so it stays up until resetSelection dismisses
    // it after the last batch item.
    if (this.progressDialog == null)
    {
      this.progressDialog = new QProgressDialog(this.mContext)
      {
        @Override
        public void onAttachedToWindow()
        {
          super.onAttachedToWindow();
        }
      };
      this.progressDialog.setCancelable(false);
    }
    // The message is blanked on every show. updateProgress fills it in as items are processed.
    this.progressDialog.setMessage("");
    this.progressDialog.show();
  }
  
  private void updateProgress(int action, int current, int total)
  {
    // Updates are skipped unless the dialog is showing. Action 1 sets the deleting title and 2 the
    // restoring title, and the progress line formats current and total, for example 2 and 5.
    if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
    {
      String title = "";
      switch (action)
      {
      default: 
        break;
      case 1: 
        title = String.format(ResourceHelper.get().getString(R.string.pay_sms_deleting));
        break;
      case 2: 
        title = String.format(ResourceHelper.get().getString(R.string.pay_sms_restoring));
      }
      String progress = String.format(ResourceHelper.get().getString(R.string.pay_sms_progress), current, total);
      this.progressDialog.updateProgress(title, progress);
    }
  }
  
  private void dismissProgressDialog()
  {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
  }
  
  private int[] findCodeSpan(String body)
  {
    // The span is [start, end) within body. The number found after a code marker comes first, and
    // the first number anywhere is the fallback. For "Pay 50, code 8812", it highlights "8812"
    // when extractNumbersAfterCode finds it.
    int[] span = new int[2];
    List numbers = SmsNumberParser.extractNumbersAfterCode(body);
    if (numbers.size() == 0) {
      numbers = SmsNumberParser.extractNumbers(body);
    }
    String code;
    if (numbers.size() != 0) {
      code = (String)numbers.get(0);
    } else {
      code = "";
    }
    // An empty code yields indexOf("") = 0, so the span is [0, 0] and nothing visible is coloured.
    span[0] = body.indexOf(code);
    span[1] = (code.length() + span[0]);
    return span;
  }
  
  // Runs on the thread pool. It processes the selection copied at construction and posts one
  // handler message per item with its 1-based index and the total. The handler removes the posted
  // ScanItem by object, so the position keys do not need to match current positions.
  public class BatchSmsTask
    implements Runnable
  {
    private int action;
    private HashMap<Integer, ScanItem> selectedSms;
    
    public BatchSmsTask(int action, HashMap<Integer, ScanItem> selected)
    {
      this.action = action;
      // A shallow copy: later changes to selectedMap do not change which items are processed, but
      // the ScanItems themselves are shared.
      this.selectedSms = new HashMap(selected);
    }
    
    @Override
    public void run()
    {
      switch (this.action)
      {
      // Restore removes each message from the pay store, sends the request bundle, writes the
      // message back through saveSmsToThread, and then posts message 5.
      case 5: 
        Set recoverEntries = this.selectedSms.entrySet();
        int recoverTotal = this.selectedSms.size();
        int recoverIndex = 1;
        Iterator recoverIterator = recoverEntries.iterator();
        while (recoverIterator.hasNext())
        {
          Map.Entry entry = (Map.Entry)recoverIterator.next();
          ScanItem item = (ScanItem)entry.getValue();
          // The deleteById result is not checked, so a message is posted for every item and the
          // index always reaches the total.
          PaySmsPage2.this.paySmsDao.deleteById((int)item.scanResult.getId());
          Bundle request = new Bundle();
          request.putInt("todo", 11863035);
          request.putString("number", ((ScanItem)entry.getValue()).scanResult.getAddress());
          request.putLong("time", System.currentTimeMillis());
          PiPaySecure.getInstance().sendRequest(request, null);
          PaySmsPage2.this.saveSmsToThread(item.scanResult);
          PaySmsPage2.this.uiHandler.obtainMessage(5, recoverIndex, recoverTotal, item).sendToTarget();
          recoverIndex++;
        }
        break;
      // Delete removes each message from the pay store and posts message 4. Items run in HashMap
      // order, not list order.
      case 4: 
        Set deleteEntries = this.selectedSms.entrySet();
        int deleteTotal = this.selectedSms.size();
        int deleteIndex = 1;
        Iterator deleteIterator = deleteEntries.iterator();
        while (deleteIterator.hasNext())
        {
          ScanItem item = (ScanItem)((Map.Entry)deleteIterator.next()).getValue();
          PaySmsPage2.this.paySmsDao.deleteById((int)item.scanResult.getId());
          PaySmsPage2.this.uiHandler.obtainMessage(4, deleteIndex, deleteTotal, item).sendToTarget();
          deleteIndex++;
        }
      }
    }
  }
}
