/*
 * Home screen of the app: a twelve-cell grid opens the practice, exam, settings and web screens,
 * and an options menu offers about, recommend, update check, more versions and exit. Back must be
 * pressed twice to leave. On creation it may start a background update check, depending on the
 * last check time kept in the shared Setting. Each update check runs checkUpdate on a new thread.
 * Every dialog and toast from that thread is posted through the Handler made in onCreate so it
 * runs on the main thread, and downloads are handed to UpdateService.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.callalin.jxydt.android.adapter.GridViewAdapter;
import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Setting;
import cn.callalin.jxydt.android.data.UpdateInfo;
import cn.callalin.jxydt.android.service.UpdateService;
import cn.callalin.jxydt.android.utils.ConnUtils;
import cn.callalin.jxydt.android.utils.MiscUtils;

import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.util.Date;

/**
 * 应用入口
 * 
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Menu item ids. onCreateOptionsMenu passes each one as the id, with matching literal order
     * values 1 to 5, so the items appear in this order.
     */
    private static final int   MENU_ABOUT = 1;
    private static final int   MENU_RECOMMEND = 2;
    private static final int   MENU_CHECK_UPDATE = 3;
    private static final int   MENU_MORE = 4;
    private static final int   MENU_EXIT = 5;

    /**
     * Set by the first Back press and cleared on every onResume. While it is true, the next Back
     * press finishes the activity.
     */
    private boolean            canExit;
    /**
     * Created in onCreate on the main thread. showMessage and checkUpdate post UI work through it
     * from worker threads, so it must exist before checkUpdateIfNeed starts any thread.
     */
    private Handler            handler;
    /**
     * Constant false, so onResume and onPause always report to MobclickAgent.
     */
    private static final boolean IS_HIAPK = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the framework rejects the window
        // feature request.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.main);
        handler = new Handler();
        initGridView();
        
        // 打印系统信息
        String sysInfo = MyApplication.getInstance().getSystemInfo();
        Log.e("DevLog", sysInfo);
        
        // 检查更新
        checkUpdateIfNeed();
        
        //崩溃分析自动采集
        MobclickAgent.onError(this);
        //友盟在线参数
        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果使用是第一次，则应选择车型
        if (MyApplication.getInstance().getSetting().getCarStyle() == -1) {
            // A car style of -1 means none is chosen yet, so every resume sends the user to
            // SelectCarActivity until one is stored.
            startActivity(new Intent(this, SelectCarActivity.class));
        }
        // Resetting here means a Back press made before leaving for another screen does not count
        // toward exiting after coming back.
        canExit = false;
        // Persists whatever the shared Setting instance holds each time the home screen comes to
        // the front.
        MyApplication.getInstance().getSetting().save();

        //强制GC
        System.gc();
        System.gc();
            
        //友盟自定义分析、页面时间自动统计
        if(!IS_HIAPK){
        	MobclickAgent.onResume(this);
        }
    }
    
	@Override
	public void onPause() {
		super.onPause();
		//友盟页面时间自动统计
		if(!IS_HIAPK){
			MobclickAgent.onPause(this);
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("DevLog", "++++MainActivity.onNewIntent.....");
        // An intent carrying jk_cancelService=true stops UpdateService. Any other new intent is
        // only logged.
        boolean cancel = intent.getBooleanExtra("jk_cancelService", false);
        if (cancel) {
            Log.i("Devlog", "cancel updateService....");
            Intent it = new Intent(this, UpdateService.class);
            stopService(it);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true is returned) on both presses: the first shows a toast and arms
        // canExit, the second finishes. Every other key goes to the default handling.
        boolean retVal = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!canExit) {
                canExit = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }

        return retVal;
    }

    private void initGridView() {
        GridView gridView = (GridView) findViewById(R.id.main_grid);
        // drawableArray and textArray are paired by index, and that index is the position
        // onItemClick switches on. For example, index 5 pairs home_mnks with 模拟考试 and opens
        // Exam1Activity, so both arrays must keep the length and order of those cases.
        int[] drawableArray = new int[] { R.drawable.home_tksz, R.drawable.home_kqxz, R.drawable.home_sxlx,
                R.drawable.home_sjlx, R.drawable.home_zjlx, R.drawable.home_mnks, R.drawable.home_wdsc,
                R.drawable.home_wdct, R.drawable.home_jtbz, R.drawable.home_jjxg, R.drawable.home_jprj, R.drawable.home_cxxz };
        
        String[] textArray = new String[] { "车型选择", "考区选择", "顺序练习", "随机练习", "章节练习", "模拟考试", "我的收藏", "我的错题", "交通图示",
                "酒驾新规", "司机必备","驾考终级版"};
        

        GridViewAdapter gridViewAdapter = new GridViewAdapter(this, drawableArray, textArray, R.layout.main_grid_item,
                R.id.gridImage, R.id.gridLabel);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, MENU_ABOUT, 1, "关于");
        item.setIcon(android.R.drawable.ic_menu_info_details);
        
        // Each item has its own listener that returns true, so the click is consumed there and the
        // item needs no case in onOptionsItemSelected.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                doAbout();
                return true;
            }
        });

        item = menu.add(Menu.NONE, MENU_RECOMMEND, 2, "推荐好友");
        item.setIcon(android.R.drawable.ic_menu_myplaces);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                doRecommend();
                return true;
            }
        });

        item = menu.add(Menu.NONE, MENU_CHECK_UPDATE, 3, "检查更新");
        item.setIcon(android.R.drawable.ic_menu_rotate);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                doCheckUpdateForeground();
                return true;
            }
        });
        
        item = menu.add(Menu.NONE, MENU_MORE, 4, "更多版本");
        item.setIcon(android.R.drawable.ic_menu_recent_history);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                doMore();
                return true;
            }
        });
        
        item = menu.add(Menu.NONE, MENU_EXIT, 5, "退出");
        item.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                doExit();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void doAbout() {
    	Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void doRecommend() {
    	// Opens a fixed web page through an ACTION_VIEW intent. Grid position 11 calls this too.
    	String recommendUrl = "http://ad.vendor.example/product/app/m/site/android/index.htm";
        Intent it = new Intent("android.intent.action.VIEW",
                Uri.parse(recommendUrl));
        startActivity(it);
    }

    private void showMessage(final String text) {
        // Callable from any thread, because the toast is built inside a Runnable posted to the
        // main-thread Handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private void startDownload(String url, String fileName) {
        // Starts UpdateService with the download URL in the jk_url extra.
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("jk_url", url);
        startService(intent);
    }
    
	private void doMore() {
		Intent it = new Intent("android.intent.action.VIEW",
                Uri.parse("http://m.vendor.example"));
		startActivity(it);
    }


    private void doExit() {
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the grid index set in initGridView. Positions without a case do nothing.
        switch (position) {
        case 0:
            startActivity(new Intent(this, SelectCarActivity.class));
            break;
        case 1:
            startActivity(new Intent(this, SelectAreaActivity.class));
            break;
        case 2:
            // 检查上次练习是否非正常退出
            Setting setting = MyApplication.getInstance().getSetting();
            // 如果非正常退出，显示对话框
            if (setting.getLastPracticeIndex() != -1) {
                // A stored index other than -1 marks an unfinished sequence run, so the user is
                // asked whether to return to it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("确认");
                builder.setMessage("您上次在进行顺序练习的时候中途退出，是否要回到上一次练习的题目？");
                // Not cancelable, so Back cannot close it and one of the two buttons must be
                // chosen.
                builder.setCancelable(false);
                // Confirm opens sequence practice and leaves lastPracticeIndex as stored.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this, PracticeActivity.class);
                        intent.putExtra("jk_descTitle", "顺序练习");
                        intent.putExtra("jk_mode", PracticeActivity.MODE_PRACTICE_SEQUENCE);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Setting setting = MyApplication.getInstance().getSetting();
                        // The index is cleared to -1 and saved before PracticeActivity starts, so
                        // the stored position is gone when it opens and the next tap at position 2
                        // skips this dialog.
                        setting.setLastPracticeIndex(-1);
                        setting.save();

                        Intent intent = new Intent(MainActivity.this, PracticeActivity.class);
                        intent.putExtra("jk_descTitle", "顺序练习");
                        intent.putExtra("jk_mode", PracticeActivity.MODE_PRACTICE_SEQUENCE);
                        startActivity(intent);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // No unfinished run, so sequence practice starts without asking.
                Intent intent = new Intent(this, PracticeActivity.class);
                intent.putExtra("jk_descTitle", "顺序练习");
                intent.putExtra("jk_mode", PracticeActivity.MODE_PRACTICE_SEQUENCE);
                startActivity(intent);
            }

            break;
        case 3:
            // intent is declared in case 3 and reused by the later cases, since they all share one
            // switch block scope.
            Intent intent = new Intent(this, PracticeActivity.class);
            intent.putExtra("jk_descTitle", "随机练习");
            intent.putExtra("jk_mode", PracticeActivity.MODE_PRACTICE_RANDOM);
            startActivity(intent);
            break;
        case 4:
            // Chapter practice passes no jk_mode, while cases 6 and 7 open the same activity with
            // MODE_MY_FAVOR or MODE_MY_ERROR.
            intent = new Intent(this, SectionPractice1Activity.class);
            intent.putExtra("jk_descTitle", "章节练习");
            startActivity(intent);
            break;
        case 5:
            intent = new Intent(this, Exam1Activity.class);
            startActivity(intent);
            break;
        case 6:
            intent = new Intent(this, SectionPractice1Activity.class);
            intent.putExtra("jk_descTitle", "我的收藏");
            intent.putExtra("jk_mode", SectionPractice1Activity.MODE_MY_FAVOR);
            startActivity(intent);
            break;
        case 7:
            intent = new Intent(this, SectionPractice1Activity.class);
            intent.putExtra("jk_descTitle", "我的错题");
            intent.putExtra("jk_mode", SectionPractice1Activity.MODE_MY_ERROR);
            startActivity(intent);
            break;
        case 8:
            intent = new Intent(this, TrafficMainActivity.class);
            startActivity(intent);
            break;
        case 9:
            intent = new Intent(this, TrafficTip2Activity.class);
            // Tells TrafficTip2Activity which text file under assets to show.
            intent.putExtra("jk_assetPath", "trafficTip/jjxg.txt");
            startActivity(intent);
            break;
        case 10:
            Intent it = new Intent("android.intent.action.VIEW",
                    Uri.parse("http://ad.vendor.example/driver-assit/android/index.htm"));
            startActivity(it);
            
            break;
            
        case 11:
        	doRecommend();
            break;

        }
    }
    
    /*
     * 根据上次更新时间，检测是否需要进行后台更新
     */
    private void checkUpdateIfNeed() {
        // Reads the timestamps that checkUpdate writes after a check that throws no exception.
        Setting setting = MyApplication.getInstance().getSetting();
        // 首次使用即更新
        if (setting.getLastUpdateTime() == -1) {
            // lastUpdateTime -1 means no check has ever completed, so the first launch always
            // checks.
            doCheckUpdateBackground();
        } else {
            // 每天检测一次
            if (setting.getDayInterval() == 0) {
                // Interval 0 means once per calendar day. The stored date string is compared with
                // today's formatted date, so a check late one evening still allows another just
                // after midnight.
                if (!setting.getLastUpdateDate().equals(MiscUtils.formatDate(new Date()))) {
                    doCheckUpdateBackground();
                }
            } else {
                // Otherwise the wait is dayInterval+1 whole days in milliseconds; for example,
                // dayInterval 2 gives 3 * 86,400,000 = 259,200,000 ms. The long literal 1000l
                // keeps the product from overflowing int, which would start at 25 days
                // (2,160,000,000 ms).
                long sleep = 1000l * 60 * 60 * 24 * (setting.getDayInterval() + 1);
                long delta = System.currentTimeMillis() - setting.getLastUpdateTime();
                // The comparison is strict, so a check is due only once the full wait has passed.
                if (delta > sleep) {
                    doCheckUpdateBackground();
                }
            }
        }
    }

    /*
     * 前台更新
     */
    private void doCheckUpdateForeground() {
        // Not cancelable, so the user waits until the finally block in checkUpdate dismisses it,
        // whatever the outcome.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("请等待");
        pd.setMessage("正在检查更新，请稍侯...");
        pd.setCancelable(false);
        pd.show();

        // The network request runs off the main thread. The dialog is already shown on the main
        // thread before the thread starts.
        Thread thread = new Thread() {

            @Override
            public void run() {
                checkUpdate(true, pd);
            }
        };
        thread.start();
    }

    /*
     * 后台更新
     */
    private void doCheckUpdateBackground() {
        // The same check without a progress dialog. foreground false hides the up-to-date and
        // failure toasts, but update dialogs still appear.
        Thread thread = new Thread() {

            @Override
            public void run() {
                checkUpdate(false, null);
            }
        };
        thread.start();
    }

    /*
     * 检查更新的代码
     */
    private void checkUpdate(final boolean foreground, ProgressDialog pd) {
        try {
            // Runs on a worker thread and sorts the reply into no update, notice only, forced
            // download or optional download, posting every dialog through handler.
            final UpdateInfo info = ConnUtils.requestUpdateInfo();
            
            // A null reply counts as already up to date.
            if (info == null) {
                if (foreground) {
                    showMessage("当前版本已经是最新版！");
                }
            } else {
                // 更新
                if (info.isNeedUpdate()) {
                    // A reported file size of "0K" (in any case) means there is nothing to
                    // download. The version is stored, and only a notice or a link to the site is
                    // shown.
                    if ("0K".equalsIgnoreCase(info.getFileSize())) {
                        // 记录该版本号
                        if (!MiscUtils.isEmpty(info.getVersion())) {
                            MyApplication.getInstance().getSetting().setStoredVersion(info.getVersion());
                            MyApplication.getInstance().getSetting().save();
                        }
                        
                        // The site string is used only when it is non-empty and is not the literal
                        // "NULL" in any case. Otherwise the notice gets just an OK button.
                        if(!"NULL".equalsIgnoreCase(info.getSite()) && !MiscUtils.isEmpty(info.getSite())){
                            // 直接跳转网页下载
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle(info.getTitle());
                                        builder.setMessage(info.getDescription() + "\n是否打开？");
                                        builder.setCancelable(false);
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent it = new Intent("android.intent.action.VIEW",
                                                        Uri.parse(info.getSite()));
                                                startActivity(it);
                                            }
                                        });
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                }
                            });
                        }else{
                            // 仅仅显示通告而不做升级处理
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle(info.getTitle());
                                        builder.setMessage(info.getDescription());
                                        builder.setCancelable(false);
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                }
                            });
                        }
                    } else {
                        // A forced update starts UpdateService at once, without asking.
                        if (info.isForceUpdate()) {
                            // 在服务中下载
                            startDownload(info.getUrl(), info.getVersion());

                        } else {
                            // 弹出选择对话框
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("发现新版本");
                                    builder.setMessage(info.getDescription() + "\n是否下载？");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startDownload(info.getUrl(), info.getVersion());
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Declining still shows the site address from the
                                            // reply as a toast.
                                            showMessage("请到官网下载最新版本.\n官网地址：" + info.getSite());
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            });

                        }
                    }
                } else {
                    if (foreground) {
                        showMessage("当前版本已经是最新版！");
                    }
                }
            }

            // 更新TimeStamp
            Setting setting = MyApplication.getInstance().getSetting();
            // Reached only when nothing was thrown, including the null-reply case. A failed
            // request leaves the previous date and time for checkUpdateIfNeed. The date string
            // serves dayInterval 0, and the millisecond time serves the other intervals.
            setting.setLastUpdateDate(MiscUtils.formatDate(new Date()));
            setting.setLastUpdateTime(System.currentTimeMillis());
            setting.save();
        } catch (IOException ex) {
            // Network and other failures show a toast only for a foreground check. Background
            // failures leave just the stack trace.
            if (foreground) {
                showMessage("网络连接错误，更新失败！");
            }
            ex.printStackTrace();
        } catch (Exception ex) {
            if (foreground) {
                showMessage("更新失败！");
            }
            ex.printStackTrace();
        } finally {
            // pd is null for background checks. For foreground checks this dismissal runs on every
            // outcome.
            if (pd != null) {
                pd.dismiss();
            }
        }
    }
}
