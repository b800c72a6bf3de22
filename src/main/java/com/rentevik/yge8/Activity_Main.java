/*
 * Runs the app's main screen: a left drawer menu beside a content frame, where each page is a
 * fragment found by its tag and described by a TContentView kept in contentViews under the same
 * key. Every navigation goes through a toContentView overload into toContentViewDoIt, which
 * reshows the current fragment, reuses an existing tagged one, or adds a new one, then records
 * currentView, rebuilds the menu from the map and stores the key through SQLiteFunction. After the
 * activity is recreated, onRestoreInstanceState reads that stored key, rebuilds the map from the
 * surviving fragments and reopens the page. Logout, avatar loading and the session check run in
 * myAsyncTask, whose onPostExecute acts on the command string. An expired session flows through
 * myhandler's messages to an alert and then to myExit.
 */
package com.rentevik.yge8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentevik.yge8.CommonCls.TContentView;
import com.rentevik.yge8.CommonCls.TKeyValue;
import com.rentevik.yge8.CommonCls.TOuter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Main extends FragmentActivity implements ISettingViewDelegate{//Fragment主View
	MyThemeCls myThemeCls;//主题
	
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	DrawerLayout.SimpleDrawerListener mDrawerListener;
	FrameLayout content_Frame;
	List<TKeyValue> menu_data;
	mListAdapter menu_adapter;
	
    /**
     * Page key to page description. Entries are created by the nine-argument toContentView,
     * rebuilt by resetContentViews and emptied by closeAllView; each non-home entry also becomes a
     * flag-2 menu row. It stays null until an accessor or resetContentViews creates it.
     */
    private HashMap<String,TContentView> contentViews;//内存中保存页面对象
	
	/**
	 * Tag of the fragment now shown, or "" when none; onKeyDown treats "home" specially and the
	 * menu adapter colours the row whose key matches it.
	 */
	private String currentView = ""; //当前Fragment ID
	
	final static int MSGEXITCODE = 1000;//关闭程序
	final static int MSGALERTEXITCODE = 1001;//关闭提示
	final static int MSGALERTSHOWCODE = 1002;//显示提示
	/**
	 * Passed to UpdateManager.checkUpdate and matched both on an activity result and on a
	 * permission result, each of which reopens the download dialog with 1.
	 */
	final static int REQUEST_CODE_DownApk = 2000;//安装程序包
	
	//自定义消息处理块
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSGALERTEXITCODE carries the alert dialog in obj and dismisses it before exiting; a
			// failed cast is only printed, so the exit still happens. MSGALERTSHOWCODE carries the
			// message text back into doLoginTimeCheckPre.
			switch (msg.what) {
			   case MSGEXITCODE:
				  myExit();
				  break;
			   case MSGALERTEXITCODE:
				   try{
					  Dialog myAlertDialog = (Dialog)msg.obj;
					  if (myAlertDialog != null){
					      myAlertDialog.dismiss();
					  }
				   }catch(Exception e){
					   e.printStackTrace();
				   }
				   myExit();
				   break;
			   case MSGALERTSHOWCODE:
				   try{
					   doLoginTimeCheckPre((String)msg.obj);
				   }catch(Exception e){
					   e.printStackTrace();
				   }
				   break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance in CommonInfo's static field.
		CommonInfo.activity_Main = this;//设置当前Activity为Activity_Main
		myThemeCls = new MyThemeCls(this);//初始化主题
		CommonFunction.chgSoftInputMode(this,1);
		// A screen below large picks the phone layouts, large and above the xlarge ones; getView
		// uses the same test.
		setContentView(myThemeCls.ScreenStyle < Configuration.SCREENLAYOUT_SIZE_LARGE ? R.layout.activity_main : R.layout.activity_main_xlarge);
		content_Frame = findViewById(R.id.content_frame);
		// Must follow setContentView, because it looks up the drawer views, and precede toHome,
		// because toContentViewDoIt reads mDrawerLayout and calls notifyDataSetChanged on
		// menu_adapter.
		initMainMenu();
		getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener);//处理退回键
		// On a restore, onRestoreInstanceState reopens the saved page; toHome here would save
		// "home" over it first.
		if (savedInstanceState == null) {
			toHome(0);
		}
		//检查升级
		UpdateManager updateManager = new UpdateManager(this);//更新检查
	    // The request code given here is the one matched in onActivityResult and
	    // onRequestPermissionsResult.
	    updateManager.checkUpdate(0,REQUEST_CODE_DownApk);
		CommonInfo.initWxQrcodeRegExs();
		new sysParameters(this).GetWxQrcodeRegExs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_DownApk){
			UpdateManager updateManager = new UpdateManager(this);
			updateManager.showDownloadDialog(1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_DownApk){
			UpdateManager updateManager = new UpdateManager(this);
			updateManager.showDownloadDialog(1);
		}
	}

	@Override
	protected void onStart() {//被调用时，表明该Activity已经显示在用户屏幕上
		super.onStart();		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setCurrentActivity(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
    }  
        
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//处理退出
        // Back never finishes the activity, because true is returned. On the home page it toggles
        // the drawer; on any other page the fragment tagged currentView handles it through
        // toBackView, and if there is no such fragment the app goes home.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(currentView.equals("home")){
        		switchMenu();
        	}else{
        		Main_ContentView mainCV = (Main_ContentView) getSupportFragmentManager().findFragmentByTag(currentView);//必须是标签
        		if (mainCV != null){
        			mainCV.toBackView();
        		}else{//后退键操作如没有页面则回主页
        			toHome(1);
        		}
        	}
        	
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {//临时保存变量,由于程序被回收修复
    	super.onSaveInstanceState(outState);
    	// The key goes to SQLite, not into outState, so onRestoreInstanceState reads it from
    	// there.
    	SQLiteFunction.setMainViewCurrent(currentView);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	String v_currentView = SQLiteFunction.getMainViewCurrent();
    	// Has to run first: toContentView(String) returns at once unless the map already holds the
    	// key, and the map is empty after recreation.
    	resetContentViews(v_currentView);
    	if (!v_currentView.equals("")) {
			toContentView(v_currentView);
		}
    }  
	
	/**
	 * Hides every fragment whose tag differs from v_currentView and puts back only the matching
	 * fragment's pageParameters, so other open pages leave the menu until they are opened again.
	 * With an empty key every fragment is hidden and the map stays empty. A fragment that is not a
	 * Main_ContentView has its exception printed and is stored with a null value if its tag
	 * matches.
	 */
	private void resetContentViews(String v_currentView){
		if (contentViews == null){
			contentViews = new HashMap<String,TContentView>();
		}else{
			contentViews.clear();
		}
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		List<Fragment> frags = fManager.getFragments();
		for (Fragment f : frags){
			String tag = f.getTag();
			TContentView tv=null;
			try{
			   tv=((Main_ContentView)f).pageParameters;	
			}catch(Exception e){
			   e.printStackTrace();
			}
			if (!tag.equals(v_currentView)){
				fTransaction.hide(f);
			}else{
				contentViews.put(tag, tv);
			}
		}
		fTransaction.commit();
	}
	    
    FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
        }
    };	
    
	//主框架
	private void initMainMenu(){//初始化主菜单
		// Drawer and list come first; the avatar request then runs in the background and updates
		// the menu when it finishes.
		initDrawerLayout();
		initListView();  
		getUserImage(myThemeCls.getScaledSize(70));//获取用户登陆小图
	}
	
	public void openMenu(){
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}
	
	public void closeMenu(){
		mDrawerLayout.closeDrawers();
	}
	
	public void  switchMenu(){
		if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
			mDrawerLayout.closeDrawers();
		}else{
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}
	
	private void initDrawerLayout(){
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerListener = new DrawerLayout.SimpleDrawerListener(){
			// 当抽屉动画改变的时候回调
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset){
				// 按抽屉的滑动偏移量移动内容区
				moveContentFrame(slideOffset);
			}
			
			// Reads the list width at each state change. Until the first change DrawerListW is 0,
			// so sliding leaves the content in place.
			@Override
			public void onDrawerStateChanged(int newState){
				//执行 onDrawerSlide()前执行
				DrawerListW = mDrawerList.getMeasuredWidth();
			}
			
			@Override
			public void onDrawerClosed(View drawerView){
			}
			
			@Override
			public void onDrawerOpened(View drawerView){
				
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerListener);
	}
    
	/**
	 * Measured drawer list width in pixels; moveContentFrame multiplies it by the slide offset.
	 */
	int DrawerListW=0;
	
    private void moveContentFrame(float slideOffset){
       // The width stays fixed at ScreenWidth and only the left margin grows, so the content
       // slides rather than shrinks. For example, a 600 px list at offset 0.5 gives a 300 px
       // margin.
       FrameLayout.LayoutParams Lparam = new FrameLayout.LayoutParams(myThemeCls.ScreenWidth, FrameLayout.LayoutParams.MATCH_PARENT);
       Lparam.setMargins((int)(DrawerListW * slideOffset), 0, 0, 0);
       content_Frame.setLayoutParams(Lparam);
    }
   
   /**
    * Checks the row's flag first: 0 is the user header and opens About, and 2 is an open page,
    * which is reopened by key. All other rows are matched by keyValue. The flag-3 footer has an
    * empty key, matches nothing and does nothing.
    */
   private AdapterView.OnItemClickListener menu_onItemClickListener = new AdapterView.OnItemClickListener() {  
     @Override  
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	TKeyValue kv = (TKeyValue) view.getTag();
    	if (kv.flag == 0){//about
    		showAbout();
    	}else if (kv.flag == 2){
    		toContentView(kv.keyValue);
    	}else if (kv.keyValue.equals("home")){
    		toHome(1);
    	}else if (kv.keyValue.equals("exit")){
    		myExit();
    	}else if (kv.keyValue.equals("reload")){
    		reloadPage();
    	}else if (kv.keyValue.equals("closeall")){
    		closeAllView();
    	}else if (kv.keyValue.equals("privacy")){
    		showprivacy();
    	}else if (kv.keyValue.equals("setting")){
    		Activity_Setting.showMe(Activity_Main.this, Activity_Main.this, "0,101");
    	}else if (kv.keyValue.equals("scanqrcode")){
    		scanQrcode();
    	}else if (kv.keyValue.equals("test")){
    		myTest();
    	}
     }  
   };  
   
   private void initListView(){
	   // Passes false because menu_adapter does not exist yet and cannot be notified.
	   refreshMenuData(false);
	   mDrawerList = findViewById(R.id.left_drawer);
	   menu_adapter = new mListAdapter(this,menu_data);  
	   mDrawerList.setAdapter(menu_adapter);  
	   mDrawerList.setOnItemClickListener(menu_onItemClickListener); 
   }
   
   /**
    * Refills the same list the adapter holds, so notifyDataSetChanged is enough to redraw. The
    * order is the user header (flag 0), seven fixed commands (flag 1), one flag-2 row per open
    * non-home page in HashMap iteration order, then a blank footer (flag 3).
    */
   private void refreshMenuData(boolean isRefresh){
	   if(menu_data == null){
		   menu_data = new ArrayList<TKeyValue>();
	   }
	   menu_data.clear();
	   menu_data.add(new TKeyValue("", "", "", 0,0));
	   menu_data.add(new TKeyValue(getResources().getString(R.string.text_menuexit),  "exit", "", R.drawable.icoexit,1));
	   menu_data.add(new TKeyValue(getResources().getString(R.string.text_privacy),  "privacy", "", R.drawable.privacy,1));
	   menu_data.add(new TKeyValue(getResources().getString(R.string.text_setting),  "setting", "", R.drawable.setting,1));
	   menu_data.add(new TKeyValue(getResources().getString(R.string.text_menuscanqrcode),  "scanqrcode", "", R.drawable.icoscan,1));
	   menu_data.add(new TKeyValue(getResources().getString(R.string.text_menureload),  "reload", "",  R.drawable.icorefresh,1));
	   menu_data.add(new TKeyValue(getResources().getString(R.string.text_menucloseall),  "closeall", "", R.drawable.icocloseall,1));
	   menu_data.add(new TKeyValue(getResources().getString(R.string.text_menuhome), "home", "",  R.drawable.icohome,1));
	   if (contentViews != null){
	       for (Map.Entry<String, TContentView> entry : contentViews.entrySet()) {
	          TContentView cv = entry.getValue();
	          if (cv != null){
	              if (!cv.iKey.equals("home")) {
	                  menu_data.add(new TKeyValue(cv.iTitle, cv.iKey, cv.iUrl,  R.drawable.icopaper,2));
	              }
	          }
	       }
	   }
	   menu_data.add(new TKeyValue("", "",  "", 0,3));
	   if (isRefresh) {
		   menu_adapter.notifyDataSetChanged();  
	   }
   }
	
   /**
    * An empty key is ignored; putting an existing key replaces its earlier TContentView.
    */
   private void contentViewsSet(String iKey,TContentView cv){
	   if (iKey.equals("") || iKey == null){
		   return;
	   }
	   if (contentViews == null){//没有初始化
			contentViews = new HashMap<String,TContentView>();
		}
	   contentViews.put(iKey, cv);
   }
   
   /**
    * Creates the map on demand, so callers only get null for an unknown key; every toContentView
    * overload treats that as nothing to open.
    */
   private TContentView contentViewsGet(String iKey){
	   if (contentViews == null){//没有初始化
		   contentViews = new HashMap<String,TContentView>();
	   }
	   return contentViews.get(iKey);
   }
   
   public void contentViewsClear(){
		 if (contentViews == null){//没有初始化
			contentViews = new HashMap<String,TContentView>();
		 }
		 contentViews.clear();
   }
   
   /**
    * Reopens an existing page with iFlag 1, so toContentViewDoIt shows it without refreshing;
    * animation 1.
    */
   public void toContentView(String iKey){//进入已存在的页面
	  TContentView cv = contentViewsGet(iKey);
	  if (cv == null){
		  return;
	  }
	  cv.iFlag = 1;
	  toContentViewDoIt(cv, 1);
   }
   
   /**
    * Also restores the parent saved in iPKeys, so going back from this page leads to its earlier
    * parent. For example, iPKey "B" with iPKeys "A" becomes iPKey "A" with iPKeys null.
    */
   public void toContentView(String iKey,int AnimFlag){//打开一个已定义存在页面.返回时从后返回上一页
	  TContentView cv = contentViewsGet(iKey);
	  if (cv == null){
		  return;
	  }
	  cv.iFlag = 1;
	  if (cv.iPKeys != null){
		  cv.iPKey = cv.iPKeys;
		  cv.iPKeys = null;
	  }
	  toContentViewDoIt(cv, AnimFlag);
   }   
   
   /**
    * A new key creates a page with the given iFlag. For a known key iFlag is forced to 1, initFun
    * is replaced and the parent may change, so an existing page is never refreshed through this
    * path.
    */
   public void toContentView(String iKey,String iTitle,String iSubTitle,String iAddRight,String iUrl, String initFun, int iFlag,int AnimFlag,String IPKey){//打开一个页面,不存在时新建
	  if (iKey.equals("")){
		  return;
	  }
	  
	  TContentView cv = contentViewsGet(iKey);//从contentViews集合里查询是否存在此Fmt
	  if (cv == null){//不存在时新建
		  cv = new TContentView(iKey, iTitle, iSubTitle,iAddRight,iUrl,initFun,iFlag,IPKey);
		  contentViewsSet(iKey,cv);
	  }else{
		  cv.iFlag = 1;
		  cv.initFun = initFun;
		  // cvi is the entry of the requested parent. If A was opened from B and B now opens A,
		  // then B's parent is A; AnimFlag becomes 2 (back-style slide) and the test below leaves
		  // A's parent unchanged.
		  TContentView cvi = contentViewsGet(IPKey);
		  String iiPPKey = "";
		  if (cvi != null){iiPPKey = cvi.iPKey;}
		  
		  if ((!iiPPKey.equals("") && iiPPKey.equals(cv.iKey))){//父页面的父页面就是当前页面时按返回效果显示 type=2
			 AnimFlag = 2;
		  }
		  if (IPKey != null){
		      if((cvi == null || !cvi.iPKey.equals(iKey)) && !cv.iPKey.equals(IPKey)){//父页面不是当前页面的子页面且父页面有变化时才改变,否则会破坏原来的父树关系
		    	  // Keeps the old parent in iPKeys unless the old or the new parent is empty. For
		    	  // example, iPKey "A" with IPKey "C" gives iPKey "C" and iPKeys "A", which
		    	  // toContentView(key, AnimFlag) can restore.
		    	  cv.iPKeys = (IPKey.equals("") || cv.iPKey.equals("")) ? null : cv.iPKey;
			      cv.iPKey = IPKey;
		      }
		  }else{
			  // A null parent key detaches the page, so it no longer has a parent.
			  cv.iPKeys = null;
			  cv.iPKey = "";
		  }
	  }
	  toContentViewDoIt(cv,AnimFlag);
   }
   
   /**
    * There are three paths: the target is already current, an existing tagged fragment is reused,
    * or a new fragment is added. Only the last two record a back-stack entry, set currentView,
    * rebuild the menu, store the key and log the visit.
    */
   private void toContentViewDoIt(TContentView pageParameters,int AnimFlag){//刷新主界面
	  if (pageParameters == null){
		  return;
	  }
	  if (pageParameters.iKey.equals("")){
		  return;
	  }
	  
	  FragmentManager fManager = getSupportFragmentManager();//获取Manager
	  Main_ContentView tag_f = (Main_ContentView)fManager.findFragmentByTag(pageParameters.iKey);
	  Main_ContentView cur_f = (Main_ContentView)fManager.findFragmentByTag(currentView);
      if (tag_f != null && cur_f != null){
    	  if (cur_f.equals(tag_f)){//如果相同,不替换
    		  if (!tag_f.isVisible()) {
    	          fManager.beginTransaction().hide(cur_f).show(tag_f).commit();
    		  }
    		  //刷新-执行
    		  if (pageParameters.iFlag == 0 && !pageParameters.iKey.equals("home")){
    			  tag_f.refreshPage(true);//iFlag: 1=不刷新 0=刷新
    		  }else if(!pageParameters.initFun.equals("")){//有新的初始化函数时赋给当前页并执行
    			  tag_f.pageParameters.initFun = pageParameters.initFun;
        		  tag_f.execInitFun() ;//执行新的初始化函数
    		  }
    		  tag_f.setPkey(pageParameters.iPKey);//设置当前页PKey
    		  return;
    	  }
      }		
	  
	  FragmentTransaction fTransaction = fManager.beginTransaction();//fTransaction.setCustomAnimations()必须要设置在add和commit之前动画才会有效果
	  // AnimFlag 0 means no animation. With the drawer open the page slides in from the right;
	  // going home or AnimFlag 2 slides in from the left; everything else enters right and leaves
	  // left.
	  if (AnimFlag > 0){
		 if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)){//从主菜单
	         fTransaction.setCustomAnimations(R.anim.slide_fragment_horizontal_right_in, R.anim.slide_fragment_horizontal_right_out);
		 }else{
			 if(pageParameters.iKey.equals("home") || AnimFlag == 2){//回主页或返回上一页时从左进入
	             fTransaction.setCustomAnimations(R.anim.slide_fragment_horizontal_left_in,R.anim.slide_fragment_horizontal_right_out);
			 }else{
	             fTransaction.setCustomAnimations(R.anim.slide_fragment_horizontal_right_in,R.anim.slide_fragment_horizontal_left_out);
			 }
		 }
	  }
      Main_ContentView f;
      //已存在则复用并显示,否则新建加入
      if (tag_f != null) {
    	   f = tag_f;
    	   if (pageParameters.iFlag == 0){
    		   f.refreshPage(true);//iFlag: 1=不刷新 0=刷新
    	   }
    	   f.setPkey(pageParameters.iPKey);//设置当前页PKey
    	   f.pageParameters.initFun = pageParameters.initFun;
   		   // On reuse initFun runs every time, even when it is empty.
   		   f.execInitFun();//执行新的初始化函数
		   // re-use the old fragment
		   if (f.isAdded()) {
			   // Hides every other fragment, not only the current one, so exactly this page stays
			   // visible.
			   List<Fragment> frags = fManager.getFragments();
				for (Fragment fi : frags){
				  if (!fi.equals(f)){
					  fTransaction.hide(fi);
				  }
				}					
		       fTransaction.show(f);
		   } else {
			   fTransaction.add(f, pageParameters.iKey);
		   }
    	   
      } else {
    	   // Only the current fragment is hidden; other fragments were already hidden by earlier
    	   // switches.
    	   if(cur_f != null){fTransaction.hide(cur_f);}
    	   f = new Main_ContentView();
           Bundle bundle=new Bundle();
           // The parameters go both into the arguments, as getContain's string, and onto the
           // field; resetContentViews reads the field.
           bundle.putString("pageParameters", pageParameters.getContain());
    	   f.setArguments(bundle);
    	   f.pageParameters = pageParameters;
    	   fTransaction.add(R.id.content_frame,f, pageParameters.iKey);
      }
	  // Every reuse or add pushes an entry named by the key; onKeyDown never pops the stack
	  // itself.
	  fTransaction.addToBackStack(pageParameters.iKey);
	  fTransaction.commit();
	  
	  currentView = pageParameters.iKey;
	  refreshMenuData(true);
	  // Stored on each switch, so onRestoreInstanceState can reopen this page after recreation.
	  SQLiteFunction.setMainViewCurrent(currentView);
	  if (!pageParameters.iKey.equals("home")){
	      // Only non-home visits are logged, with code 10 and the page title, and the cache is
	      // flushed straight away.
	      systemLoger.shareInstance().Sys_SetBasSysLog(10, pageParameters.iTitle);
	      systemLoger.shareInstance().logCacheFlash();
	  }
   }
   
   public void toHome(int AnimFlag){//主页Fmt(动画左移/Pop主菜单)
	   // Title is the app caption followed by the user name in parentheses, e.g. caption "App" and
	   // user "u1" give "App(u1)".
	   String iTitle = getResources().getString(R.string.app_caption)+"("+CommonInfo.userInfo.userName+")" ;

       // iFlag 1 and an empty parent key, so home is shown without refreshing and has no parent to
       // return to.
       toContentView("home", iTitle,  "","icohome2",ServerUrlCls.shareInstance().getServerUrlStr(1)+ "mobile/index.html","",1, AnimFlag, "");
       
   }
   
   /**
    * Fragments are only hidden, not removed, and each has its web view cache cleared. The map and
    * currentView are emptied, so toHome builds a fresh home entry but finds the old "home"
    * fragment by tag and reuses it. Every fragment is cast to Main_ContentView.
    */
   private void closeAllView(){
	   FragmentManager fManager = getSupportFragmentManager();
	   FragmentTransaction fTransaction = fManager.beginTransaction();
	   List<Fragment> frags = fManager.getFragments();
	   for (Fragment f : frags){
		   fTransaction.hide(f);
		   ((Main_ContentView)f).clearWebViewCache();
	   }
	   fTransaction.commit();
       contentViewsClear();
       currentView = "";//当前位置置空
       toHome(1);//重回首页
   }
   
   private void reloadPage(){
	   Main_ContentView mainCV = (Main_ContentView) getSupportFragmentManager().findFragmentByTag(currentView);//必须是标签
		if (mainCV != null){
			mainCV.refreshPage(true);//刷新当前页
		}   
   }
   
   /**
    * Public, so a page can report the key it is showing; the menu is rebuilt only when the key
    * changes, and nothing is stored or shown.
    */
   public void refreshMenuItemState(String v_currentView){
	  if (!currentView.equals(v_currentView)){
		  currentView = v_currentView;
		  refreshMenuData(true);
	  }
   }
   
   private void myExit() {
	   // After closeAllView, currentView is "home" again, so logoutJs below targets the fragment
	   // tagged "home".
	   closeAllView();
       MyApplication.App_Close();
       logoutJs(0);//发出LogoutBack事件
	   // The activity closes only after the server confirms the logout; with no network a toast is
	   // shown and the user stays here.
	   doLogOut();
   }
   
	private void doLogOut(){
		if (!CommonFunction.checkNetwork(this)) {
        	Toast.makeText(this, R.string.invalidnetwork, Toast.LENGTH_SHORT).show();
            return;
        }
    	myAsyncTask mTask = new myAsyncTask();
	    mTask.execute("M_Logout");
	}
	
	private void doLogOutEnd(){//doEnd
		// Finishes this activity and opens the login screen in its place.
		finish();
		startActivity(new Intent(this, Activity_Login.class));
	}	

	/**
	 * Set on the UI thread once the avatar loads; while null the header shows no picture and has
	 * no click handler.
	 */
	Bitmap bitmap_UserImage = null;

	private void getUserImage(int IMGSize){
		if (!CommonFunction.checkNetwork(this)) {
        	Toast.makeText(this, R.string.invalidnetwork, Toast.LENGTH_SHORT).show();
            return;
        }
		myAsyncTask mTask = new myAsyncTask();
	    mTask.execute("GetUserImage",String.valueOf(IMGSize));
	}
	
	/**
	 * Time of the last started check in milliseconds; the initial 0 lets the first call run.
	 */
	long lastCheckLoginTime = 0;
	/**
	 * Set when the alert is shown and not cleared in this class, so later checks return early.
	 */
	boolean showCheckLoginTime = false;
	
	public void doLoginTimeCheck(){
		if (!CommonFunction.checkNetwork(this)) {
        	Toast.makeText(this, R.string.invalidnetwork, Toast.LENGTH_SHORT).show();
            return;
        }
		if (showCheckLoginTime){
			return;
		}
		// Whole seconds, truncated. A call 179 s after the last check is skipped; at 180 s a new
		// task starts and the time is reset when it starts, not when it finishes.
		if ((System.currentTimeMillis() - lastCheckLoginTime) / 1000 >= 180){//三分钟
			myAsyncTask mTask = new myAsyncTask();
		    mTask.execute("LoginTimeCheck");
		    lastCheckLoginTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Sends the message to the activity that is current now. A BaseActivity is closed and the same
	 * text comes back here 300 ms later through MSGALERTSHOWCODE, when a different activity may be
	 * current. A FragmentActivity gets the alert, and anything else gets a toast.
	 */
	private	void doLoginTimeCheckPre(String info){//doEnd
		Activity act = MyApplication.getInstance().getCurrentActivity();
		if (act == null){
			return;
		}else{
			if (act instanceof BaseActivity){
				((BaseActivity)act).myExit();
				Message msg=new Message();
				msg.what=MSGALERTSHOWCODE;
				msg.obj=info;
				myhandler.sendMessageDelayed(msg, 300);
			}else if(act instanceof FragmentActivity){
				doLoginTimeCheckAlert(info);
			}else{
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The alert cannot be dismissed by touching outside it. OK exits at once and drops the
	 * pending MSGALERTEXITCODE; otherwise that message dismisses it and exits 30 s later.
	 */
	private void doLoginTimeCheckAlert(String info){//Alert
		Dialog myAlertDialog = new AlertDialog.Builder(Activity_Main.this)
			.setIcon(android.R.drawable.ic_dialog_info)//这里使用的是系统的图标资源
	        .setTitle(android.R.string.dialog_alert_title)//对话框的标题是使用的系统的，这样既简单又规范
	        .setMessage(info)//对话框的内容
	        .setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	myhandler.removeMessages(MSGALERTEXITCODE);//已退出，不再30秒后退出
			    	Message msg=myhandler.obtainMessage(MSGEXITCODE,0,0);//退出程序
			    	myhandler.sendMessage(msg);
			    }
	         }).create();
		myAlertDialog.setCanceledOnTouchOutside(false);//点击对话框外部不关闭
		myAlertDialog.show();
		// Set after the alert opens, so doLoginTimeCheck stops starting new checks.
		showCheckLoginTime = true;
		Message msg = new Message();
    	msg.what = MSGALERTEXITCODE;
    	msg.obj = myAlertDialog;
		// The dialog is attached so the delayed message can dismiss it before exiting.
		myhandler.sendMessageDelayed(msg, 1000 * 30);
	}
	
	/**
	 * One instance per command. cmdStr is taken from params[0] in the background and read again in
	 * onPostExecute. Exceptions are printed and the TOuter built so far is returned.
	 */
	class myAsyncTask extends AsyncTask<String, Integer, TOuter> {
	   String cmdStr = "";
	   /**
	    * Used when params[1] cannot be parsed; ObjectToIntDef falls back to this value.
	    */
	   int userImageSize = 70;
		
	   @Override
	   protected TOuter doInBackground(String... params) {
	    // 方法中不可对UI操作
		   TOuter ret = new TOuter();
		   try{
		    cmdStr = params[0];
		    if(cmdStr.equals("M_Logout")){
		    	ret = DataFunction.M_Logout(CommonInfo.userInfo.userId,CommonInfo.userInfo.userPwd,CommonInfo.userInfo.dataBase,CommonFunction.GetClientInfo());
		    }else if(cmdStr.equals("GetUserImage")){
		    	userImageSize = CommonFunction.ObjectToIntDef(params[1], userImageSize);
		    	ret = DataFunction.M_GetDBImage(1, CommonInfo.userInfo.userId,-1,1,0);//GetImage
		    	if (ret.r){
		    	   // The image URL is the server base plus the returned relative path s; it is
		    	   // kept in CommonInfo.userImgPath for the avatar click. The full image is
		    	   // decoded here and cropped later on the UI thread.
		    	   CommonInfo.userImgPath = ServerUrlCls.shareInstance().getServerUrlStr(1) + ret.s;
		    	   InputStream in = new URL(CommonInfo.userImgPath).openStream();
		    	   Bitmap bitmap = BitmapFactory.decodeStream(in);//原图
		    	   ret.obj = bitmap;
		    	   in.close();
		    	}
		    }else if(cmdStr.equals("LoginTimeCheck")){
		    	ret = DataFunction.LoginTimeCheck();
		    }
		   }catch(Exception e){
			   e.printStackTrace();
		   }
		    return ret; 
	   }

	   @Override 
	   protected void onPreExecute() { 
	    // 方法在主线程执行，任务执行的准备工作
		   super.onPreExecute();
	   } 

	   @Override 
	   protected void onProgressUpdate(Integer... values) { 
	    // 在publishProgress方法执行后，本方法就会被调用 
	    super.onProgressUpdate(values); 
	   } 

	   @Override 
	   protected void onPostExecute(TOuter result) { 
	    // 方法在主线程执行，任务执行的结果作为此方法的参数返回
	    super.onPostExecute(result); 
	    // Runs on the UI thread. Only a true r leads to action: a logout marks the user logged out
	    // and leaves, and an image result is cropped and the menu redrawn.
	    if(cmdStr.equals("M_Logout")){
	    	if (result.r){
	    		CommonInfo.userInfo.logined = 0;//设置登录退出
	    		doLogOutEnd();
	    	}
	    	
	    }else if(cmdStr.equals("GetUserImage")){
	    	if (result.r){
	    		bitmap_UserImage = CommonFunction.getCroppedRoundBitmap((Bitmap)result.obj,userImageSize);
	    		menu_adapter.notifyDataSetChanged();//刷新菜单以显示用户头像
	    	}
	    }else if(cmdStr.equals("LoginTimeCheck")){
	    	if (result.r){
	    		if (result.i != 0){//result.r为false是网络原因,不一定是会话已经断开,故只在r为true时处理
	    			// A nonzero i passes ErrorInfo on as the text to show.
	    			doLoginTimeCheckPre(result.ErrorInfo);
	    		}
	    	}
	    }
	   } 
	}
	
	/**
	 * An empty path does nothing. Otherwise the drawer closes and the current page shows a viewer
	 * built from a JSON string listing this single URL.
	 */
	private void ShowImage(String path){ //图片查看
			if(path.equals("")){return;}
			FragmentManager fManager = getSupportFragmentManager();
			Fragment fragment = fManager.findFragmentByTag(currentView);//Fmt(主页 or 功能页)
			if (fragment!=null){
				closeMenu();
				((Main_ContentView)fragment).openShowImage("{\"title\":\"图片\",\"flag\":\"1\",\"imagesurl\":[\""+path+"\"]}","blank");
			}
	}

	@Override
	public void mySettingViewDone(int flag) {
		
	}
	
	/**
	 * Passes the flag to the page tagged currentView; if there is no such fragment nothing
	 * happens.
	 */
	private void logoutJs(int iflag){
		FragmentManager fManager = getSupportFragmentManager();
		Main_ContentView fragment = (Main_ContentView) fManager.findFragmentByTag(currentView);//Fmt(主页 or 功能页)
		if (fragment!=null){
		   fragment.logoutJs(iflag);	
		}
	}
		
	/**
	 * Creates a new row view on every call without reusing convertView; the layout depends on
	 * flag: 1 or 2 a command row, 0 the user header, 3 the blank footer. Each row is tagged with
	 * its TKeyValue, which the click listener reads back.
	 */
	class mListAdapter extends BaseAdapter { 
	     private List<TKeyValue> list;
	     private Activity context;  
	        
	     public mListAdapter(Activity context, List<TKeyValue> list) {  
	           this.context = context;  
	           this.list = list;  
	     }  
	       
	     @Override  
	     public View getView(int position, View convertView, ViewGroup parent) {
	    
	      View view = null;
	      TKeyValue kv = list.get(position);
	      try{
	            if (kv.flag == 1 || kv.flag == 2){//加载布局文件
	               int id_Layout = myThemeCls.ScreenStyle < Configuration.SCREENLAYOUT_SIZE_LARGE ? R.layout.main_menu_btn : R.layout.main_menu_btn_xlarge;
	               view = context.getLayoutInflater().inflate(id_Layout, null);
	               ImageView image = view.findViewById(R.id.image_ico);
	               TextView textviewTitle = view.findViewById(R.id.textview_title);  
	               image.setImageResource(kv.style);
	               textviewTitle.setText(kv.keyName);
	               textviewTitle.setTextColor(Activity_Main.this.getResources().getColor(kv.keyValue.equals(currentView) ? R.color.focused: R.color.grgray));
	               // The exit, setting, reload and home rows get 20 px top padding and the rest 3
	               // px, which spaces these rows off from the items above them.
	               if (kv.keyValue.equals("exit") || kv.keyValue.equals("setting") || kv.keyValue.equals("reload") || kv.keyValue.equals("home") ){
		              view.setPadding(0, 20, 0, 0);//左、上、右、下  
	               }else{
		              view.setPadding(0, 3, 0, 0);//左、上、右、下  
	               }
	               view.setTag(kv);  
	            }else if(kv.flag == 0){
	               int id_Layout = myThemeCls.ScreenStyle < Configuration.SCREENLAYOUT_SIZE_LARGE ? R.layout.main_menu_user : R.layout.main_menu_user_xlarge;
	               view = context.getLayoutInflater().inflate(id_Layout, null);
	               ImageView image = view.findViewById(R.id.image_ico);
	               TextView textviewusercode = view.findViewById(R.id.textview_usercode);  
	               TextView textviewusername = view.findViewById(R.id.textview_username);  
	               TextView textviewbook = view.findViewById(R.id.textview_book);
	               TextView textviewscope = view.findViewById(R.id.textview_scope);
	               TextView textviewurl = view.findViewById(R.id.textview_url);
	               if (bitmap_UserImage != null){
	                  image.setImageBitmap(bitmap_UserImage);
	                  // The click handler is attached only once an avatar exists; tapping it opens
	                  // userImgPath in the viewer.
	                  image.setOnClickListener(new menu_itemtext_onclick());
	               }
	               textviewusercode.setText(CommonInfo.userInfo.userId);
	               textviewusername.setText(CommonInfo.userInfo.userName);
	               textviewbook.setText(CommonInfo.userInfo.bookName + "[" + CommonInfo.userInfo.dataBase + "]");
	               textviewscope.setText(CommonInfo.userInfo.topGroupName + "[" + CommonInfo.userInfo.topGroupID + "]");
	               textviewurl.setText(Activity_Main.this.getResources().getString(R.string.text_serveraddress) + "[" + CommonInfo.curSettingItem.server_scheme + "]:" + ServerUrlCls.shareInstance().getServerUrlStr(1));
	               view.setTag(kv);//实体对象
	            }else if(kv.flag == 3){
	               int id_Layout = myThemeCls.ScreenStyle < Configuration.SCREENLAYOUT_SIZE_LARGE ? R.layout.main_menu_blank : R.layout.main_menu_blank_xlarge;
	               view = context.getLayoutInflater().inflate(id_Layout, null);
	               // Scaled bottom padding, so the last real row can scroll clear of the screen
	               // edge.
	               view.setPadding(0, 0, 0, myThemeCls.getScaledSize(50));
	               view.setTag(kv);//实体对象
	            }
          }catch(Exception e){
        	  e.printStackTrace();
          }
	      return view;  
	     }

	     @Override  
	     public int getCount() {  
	           return list.size();  
	     }  
	           
	     @Override  
	     public Object getItem(int position) {  
	           return list.get(position);  
	     }  
	           
	     @Override  
	     public long getItemId(int position) {  
	           return position;  
	     }  

	}
		
	/**
	 * Reacts only to the avatar view's id; other views are ignored.
	 */
	class menu_itemtext_onclick implements android.view.View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.image_ico){
				ShowImage(CommonInfo.userImgPath);
			}
		}
			
	}
	
	private void showAbout(){
		modalWebViewShow("about",getResources().getString(R.string.about_title),"",ServerUrlCls.shareInstance().getServerUrlStr(1)+"mobile/view/about/about.html","","about");
	}
	
	private void showprivacy(){
		modalWebViewShow("app_privacy","隐私政策","",CommonInfo.PrivacyPath,"","");
	}	
	
	/**
	 * Starts Main_ModalView with request code 1000; onActivityResult here acts only on
	 * REQUEST_CODE_DownApk.
	 */
	private void modalWebViewShow(String  iKey,String title ,String rbutton,String url,String initFun,String act){
		Intent i = new Intent(Activity_Main.this, Main_ModalView.class);
		i.putExtra("iKey", iKey);
		i.putExtra("iTitle", title);
		i.putExtra("iSubTitle", "");
		i.putExtra("iRbutton", rbutton);
		i.putExtra("iImage", ""); 
		i.putExtra("iUrl", url);
		i.putExtra("initFun", initFun);
		i.putExtra("iFlag", 0);
		startActivityForResult(i, 1000);
	}
	
	/**
	 * Closes the drawer first, then hands the scan to the page tagged currentView; if there is no
	 * such page nothing happens.
	 */
	private void scanQrcode(){//扫描二维码
		Main_ContentView mainCV = (Main_ContentView) getSupportFragmentManager().findFragmentByTag(currentView);//必须是标签
		if (mainCV != null){
			closeMenu();
			mainCV.scanQrCodeAndFind();
		}
	}
	
	private void myTest(){
		// Calls Activity_Bluetooth_Print.Print with fixed arguments after the drawer closes.
		closeMenu();
		Activity_Bluetooth_Print.Print(Activity_Main.this, null, "SA008190900001", 3001, 1);
	}
    
}
