/*
 * Lists the schedule tasks of one device and lets the user add, edit or delete them, with every
 * change sent as a broadcast to "MainBroadcastReceiver". onCreate shows a progress dialog and
 * sends MsgType 108, and the reply arrives in scheduleReceiver, which rebuilds taskList, sets
 * randomState and refreshes the adapter. Adding picks a task kind in a dialog and starts the
 * matching editor with request code 0, while the context menu's Edit starts it with request code 1
 * and sets isEditing. onActivityResult copies the editor's extras into editingTask by result code
 * and sends it as 109 (new) or 111 (edit), and Delete sends 110. editingTask and isEditing are
 * shared by the menu, the dialog and the result handler, so they must be set before an editor is
 * launched.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.WiOn.Global;
import com.elbenor.WiOn.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class kabTimeActivity extends Activity {
	static String logTag = "Myinfo";
    TextView titleView;
	ImageButton backButton;
	ImageButton rdm30Button = null; //r30随机
	ImageButton addButton;	//添加任务
	ListView timerListView;
	TimerCellAdapter taskAdapter = null;
	/**
	 * Backing list of taskAdapter; the adapter holds this same list, so the receiver clears and
	 * refills it in place and then calls notifyDataSetChanged instead of building a new adapter.
	 */
	private List<KabNetDefine.PacketBody> taskList = new ArrayList<KabNetDefine.PacketBody>();
	public static KabNetDefine.ItemTable scheduleTask = new KabNetDefine.ItemTable();
    /**
     * Set by scheduleReceiver from the last random (type 4) task in a 108 reply, and read by
     * dialogListener to decide whether to ask before replacing and which request code to use.
     */
    byte randomState = 0;  //0无随机任务，1 假日随机，2 安全随机
    /**
     * Only toggled by rdm30Listener to swap the button icon; the button itself is hidden in
     * onCreate.
     */
    byte rdm30State; //0 无r30任务 1 存在r30任务
    Global appGlobal = null;
    
    /**
     * Either a fresh PacketBody for a new task or the very object held in taskList when editing,
     * so filling it in onActivityResult changes the list entry in place.
     */
    KabNetDefine.PacketBody editingTask;
    public boolean isEditing;
    ProgressDialog progressDialog;
    // first task id in 1..119 not yet used, 100 if all are taken
    public int nextTaskId()
    {
    	// Tries each candidate id from 1 upward and checks it against every task in the list; for
    	// existing ids {1, 2, 4} it returns 3. If 1..119 are all in use the default 100 is
    	// returned, the same value the random-task branches pass as TaskID.
    	int kTaskId = 100;
    	for(int i = 1; i< 120; i++)
    	{
    	    boolean isFound = false;
    		for(int j = 0; j < taskList.size(); j++)
    		{
    			if(taskList.get(j).taskId == i)
    			{
    				isFound = true;
    				break;
    			}
    		}
    		if(!isFound)
    		{
    			kTaskId = i;
    			break;
    		}
    	}
    	return kTaskId;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_set_main);
		appGlobal = (Global) getApplicationContext();
		backButton = (ImageButton) findViewById(R.id.imageButtonTimeSetBack );
		rdm30Button = (ImageButton) findViewById(R.id.imageButtonTimerSetRdm30 );
		addButton = (ImageButton) findViewById(R.id.imageButtonTimerSetAdd );
		timerListView = (ListView) findViewById(R.id.listViewTimerSet );
		titleView = (TextView) findViewById(R.id.textViewTimerSetName );
		titleView.setText(appGlobal.deviceName);
        
        // Stays up until scheduleReceiver gets any reply and cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Connecting_));
        progressDialog.show();	
        
		taskAdapter = new TimerCellAdapter(kabTimeActivity.this, taskList);
		// MsgType 108 asks for the device's schedule; the answer comes back on the
		// "TimerSetBroadcastReceiver" action registered just below.
		Intent intent = new Intent("MainBroadcastReceiver");
		// Restricts delivery to receivers inside this app's package.
		intent.setPackage(getPackageName());
		intent.putExtra("MsgType", 108);
		sendBroadcast(intent);
		
		IntentFilter filter = new IntentFilter("TimerSetBroadcastReceiver");	
		registerReceiver(scheduleReceiver, filter);
		Log.d(logTag, "注册自定义广播 TimeSetBroadcastReceiverAction");
		timerListView.setAdapter(taskAdapter); 
		// Routes long presses on list rows to onCreateContextMenu in this activity.
		timerListView.setOnCreateContextMenuListener(this);
		rdm30Button.setVisibility(View.GONE);
		rdm30Button.setImageResource( R.drawable.timer_rmd30_off_hd );
		rdm30Button.setOnClickListener(rdm30Listener);	
		backButton.setOnClickListener(backListener);
		addButton.setOnClickListener(addListener);
	
		// A short tap only logs; editing and deleting go through the long-press context menu.
		timerListView.setOnItemClickListener(new AdapterView.OnItemClickListener( ){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				Log.d(logTag, String.format("短按 pos=%d id=%d", position, id) );
			}});	

	}	
	
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    Log.d(logTag, "imageButtonTimeSetBack" );
	        finish();
		}
	};
	View.OnClickListener rdm30Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    if( rdm30State > 0 ){
		    	rdm30State = 0;
		    	rdm30Button.setImageResource( R.drawable.timer_rmd30_off_hd );
		    }
		    else{
		    	rdm30State = 1;
		    	rdm30Button.setImageResource( R.drawable.timer_rdm30_on_hd );
		    }		    
		}
	};	
	View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(logTag, String.format("dt_ScheduleTask.TaskCount=%d", scheduleTask.ItemCount) );
			// The cap counts every entry in taskList, random tasks included, so a 36th task is
			// refused before the chooser opens.
			if(  taskList.size() >= 36 )
			{
				showMessage(  getString(R.string.maximum_Timer_36) );
				return;
			}
			
			isEditing = false;
			// The order of these entries is the which index 0..5 that dialogListener switches on.
			String[] taskItems = {
					getString(R.string.Programmable_Timer),
					getString(R.string.Countdown_Timer),
					getString(R.string.Astronomic_Timer),
					getString(R.string.Vacation_Random),
					getString(R.string.Security_Random),
					getString(R.string.Quit)
	        	};

			
			new AlertDialog.Builder(kabTimeActivity.this).setTitle(
					getString(R.string.Set_Rules) ).setItems(taskItems,
					dialogListener).show();

		}
	};
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			Time today = new Time();
			today.setToNow();
			long nowSeconds = (Calendar.getInstance().getTimeInMillis()/1000);
			// Current epoch seconds rounded down to the whole minute, then shifted by the local
			// zone offset to give local wall-clock seconds; with nowSeconds = 125 and gmtoff =
			// 3600 it gives 125 - 5 + 3600 = 3720.
			long startTime = nowSeconds - nowSeconds % 60 + today.gmtoff; 
			Intent intent;
			
			AlertDialog.Builder builder;
			switch (which) {
			case 0:
				Log.d(logTag, "0 programmable Timer" );
				intent = new Intent(kabTimeActivity.this, kabTimeActivityProgrammableTimer.class);
				intent.putExtra("TaskID", nextTaskId());
				// 0x7f has all seven low bits of the Week mask set.
				intent.putExtra("Week", 0x7f);
				// The cast applies before the modulo, so the int seconds are reduced to seconds
				// since local midnight; 90060 becomes 90060 % 86400 = 3660, i.e. 01:01.
				intent.putExtra("StartTime", (int)startTime%(24*60*60)  );
				intent.putExtra("EndTime", (int)startTime%(24*60*60) );
				startActivityForResult(intent, 0);
				break;
			case 1:
				Log.d(logTag, "1 Countdown Timer" );
				intent = new Intent(kabTimeActivity.this, kabTimeActivityCountdownTimer.class);
				intent.putExtra("TaskID", nextTaskId());
				// Unlike the programmable timer, the countdown editor gets the full local seconds
				// as a long, not a time of day.
				intent.putExtra("StartTime", startTime );
				intent.putExtra("EndTime", startTime);
				startActivityForResult(intent, 0);
				break;
			case 2:
				Log.d(logTag, "2 Astronomic Timer" );
				intent = new Intent(kabTimeActivity.this, kabTimeActivityAstronomicTimer.class);
				intent.putExtra("TaskID", nextTaskId());
				intent.putExtra("StartAfter", 0);
				intent.putExtra("EndAfter", 0);
				intent.putExtra("Week", 0x7f);
				intent.putExtra("StartTime", 0);
				intent.putExtra("EndTime", 0);
				startActivityForResult(intent, 0);
				break;
			case 3:
				Log.d(logTag, "3 Vacation Random" );
				// A security random task already exists (randomState 2), so the user must confirm
				// before it is replaced by a holiday one.
				if( randomState == 2 )	{
					builder = new AlertDialog.Builder(kabTimeActivity.this); 
					builder.setMessage(getString(R.string.cover_security_random)).setPositiveButton(
							getString(R.string.YES),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
							        Log.d(logTag, getString(R.string.YES));								
									Intent intent = new Intent(kabTimeActivity.this, kabTimeActivityHolidayRandom.class);
									intent.putExtra("TaskID", 100);
									intent.putExtra("RandomMode", 0);
									// Request code 1 makes onActivityResult send the result as an
									// edit (111) of the existing random task rather than as a new
									// one.
									startActivityForResult(intent, 1);							
								}
							}).setNegativeButton(
							getString(R.string.NO),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								    Log.d(logTag, getString(R.string.NO));									
								}
							}).show();	
				}
				else {
					intent = new Intent(kabTimeActivity.this, kabTimeActivityHolidayRandom.class);
					intent.putExtra("TaskID", 100);
					intent.putExtra("RandomMode", 0);
					// Any existing random task is replaced via the edit path (request 1); with
					// none, the result is sent as a new task (request 0).
					if ( randomState > 0 )	{
						startActivityForResult(intent, 1);
					}else {
						startActivityForResult(intent, 0);
					}
				}
				break;
			case 4:
				Log.d(logTag, "4 Security Random" );
				// Mirror of the holiday case: a holiday random task (randomState 1) must be
				// confirmed before a security one replaces it.
				if(randomState == 1) {
					builder = new AlertDialog.Builder(kabTimeActivity.this); 
					builder.setMessage(getString(R.string.cover_holiday_random)).setPositiveButton(
							getString(R.string.YES),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Log.d(logTag, getString(R.string.YES));									
									Intent intent = new Intent(kabTimeActivity.this, kabTimeActivitySecurityRandom.class);
									intent.putExtra("TaskID", 100);
									intent.putExtra("RandomMode", 0);
									intent.putExtra("StartTime", startTime );
									intent.putExtra("EndTime", startTime);
									startActivityForResult(intent, 1);							
								}
							}).setNegativeButton(
							getString(R.string.NO),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Log.d(logTag, getString(R.string.NO));
								}
							}).show();	
				}
				else
				{
					intent = new Intent(kabTimeActivity.this, kabTimeActivitySecurityRandom.class);
					intent.putExtra("TaskID", 100);
					intent.putExtra("RandomMode", 0);
					intent.putExtra("StartTime", startTime );
					intent.putExtra("EndTime", startTime);
					if ( randomState > 0 )	{
						startActivityForResult(intent, 1);
					}else {
						startActivityForResult(intent, 0);
					}
				}
				break;
			case 5:
				Log.d(logTag, "5 Quit" );
				break;
			}
			// Closes the chooser for every choice, Quit included.
			dialog.dismiss();
		}
	};	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(logTag, String.format("request=%d result=%d", requestCode, resultCode) );
		// Request code 0 marks an editor started for a new task, 1 one started from Edit or to
		// replace an existing random task.
		boolean isNewTask = requestCode == 0;
		boolean isEdit = requestCode == 1;
		if( isNewTask | isEdit ){
			// Random tasks launched from the chooser with request 1 still get a fresh body here,
			// because addListener cleared isEditing.
			if ( !isEditing )
				editingTask = new KabNetDefine.PacketBody();
			// Each editor reports its kind in resultCode 1..4, which becomes the task type, and
			// returns the same extras it was launched with.
			if (resultCode == 1) {
				Bundle bl = data.getExtras();
				editingTask.type = 1;
				editingTask.taskId = bl.getInt("TaskID", 0);
				editingTask.weekDays = bl.getInt("Week", 0);
				editingTask.startTime = bl.getInt("StartTime", 0);
				editingTask.endTime = bl.getInt("EndTime", 0);
			}
			if (resultCode == 2) {
				Bundle bl = data.getExtras();
				editingTask.type = 2;
				editingTask.taskId = bl.getInt("TaskID", 0);
				editingTask.startDateTime = ( bl.getLong("StartTime", 0));
				editingTask.endDateTime = ( bl.getLong("EndTime", 0));
			}		
			if (resultCode == 3) {
				Bundle bl = data.getExtras();
				editingTask.type = 3;
				editingTask.taskId = bl.getInt("TaskID", 0);
				editingTask.startReference = bl.getInt("StartAfter", 0);
				editingTask.endReference = bl.getInt("EndAfter", 0);
				// A missing Week extra falls back to 0x7f here, while the programmable branch
				// falls back to 0.
				editingTask.sunWeekDays = bl.getInt("Week", 0x7f);
				editingTask.startOffset = bl.getInt("StartTime", 0);
				editingTask.endOffset = bl.getInt("EndTime", 0);
			}	
			if (resultCode == 4) {
				Bundle bl = data.getExtras();
				editingTask.type = 4;
				editingTask.taskId = bl.getInt("TaskID", 0);
				editingTask.randomMode = bl.getInt("RandomMode", 0);
				editingTask.randomStart = ( bl.getLong("StartTime", 0));
				editingTask.randomEnd = ( bl.getLong("EndTime", 0));
			}				
			// Only results 1..4 are sent; a cancelled editor returns 0 and RESULT_OK is -1, so
			// both leave the device untouched.
			if( resultCode > 0 ){
				//保存到远程设备
				progressDialog = new ProgressDialog(kabTimeActivity.this);
				progressDialog.setMessage(getString(R.string.Connecting_));
				progressDialog.show();	
				editingTask.length = 3;
				Intent intent = new Intent("MainBroadcastReceiver");
				intent.setPackage(getPackageName());
				// New tasks go out as MsgType 109 and edits as 111, with the task passed in the
				// "OneTask" extra.
				if( requestCode == 0 )
					intent.putExtra("MsgType", 109);
				if( requestCode == 1 )
					intent.putExtra("MsgType", 111);			
				intent.putExtra("OneTask", editingTask);			
				sendBroadcast(intent);
			}

		}
	}	
    /*
     * 管理网络消息
     */
	BroadcastReceiver scheduleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int iMessageType = intent.getIntExtra("MsgType", 0);
			KabNetDefine.ItemTable schedule = (KabNetDefine.ItemTable) intent.getSerializableExtra("ScheduleTask"); //取得schedule数组
			Bundle bl = intent.getExtras();
			int msgType = bl.getInt("MsgType");
			int cmdReturnStatus = bl.getInt("CmdReturnStatus");
			String strID = Integer.toString(bl.getInt("EcoID"));


			// Any reply ends the wait, whatever its message type.
			if( progressDialog != null )
				progressDialog.cancel();

			// Status 3 shows a network error and stops, leaving the current list as it was.
			if (cmdReturnStatus == 3) {		
				showMessage(getString(R.string.NetNotTryAgain));
				return;
			}			

			// Only the schedule reply rebuilds the list; replies of any other type just close the
			// dialog.
			if (iMessageType == 108) {
				taskList.clear();
				randomState = 0;
				if ( schedule.ItemCount > 0 ) {
					for(int i =0; i < schedule.ItemCount; i++)
					{
						if( schedule.Items[i].type == 4 ) { // random task, kept at the top of the list
							// A random task whose start and end equal exactly these two values
							// counts as holiday random (state 1), any other as security random
							// (state 2).
							boolean holiday = ( (schedule.Items[i].randomStart == 946684800L) &
									(schedule.Items[i].randomEnd == 4070908800L) );	
							if( holiday )
								randomState = 1;
							else
								randomState = 2;	
							// Random tasks go to index 0, so with several of them the last one
							// seen ends up first and sets randomState.
							taskList.add(0, schedule.Items[i]);
						}else{
							taskList.add(schedule.Items[i]);
						}
					}
				}
				
				if( progressDialog != null)
					progressDialog.cancel();
				taskAdapter.notifyDataSetChanged(); //通知系统，数据changed
			}
		}
	};		
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)  {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// Taken by row position, so editingTask is the list's own object and an edit result
			// changes it in place.
			editingTask = taskList.get( menuInfo.position );		
			
			// Menu item ids are the string resource ids given in onCreateContextMenu.
			if (item.getItemId() == R.string.Edit)  {
				isEditing = true;
				Intent intent ;
				// Each branch opens the editor for that task type, pre-filled with the current
				// values, using request code 1 so the result is sent as 111.
				switch (editingTask.type) {
				case 1:
					Log.d(logTag, "0 programmable Timer" );
					intent = new Intent(kabTimeActivity.this, kabTimeActivityProgrammableTimer.class);
					intent.putExtra("TaskID", editingTask.taskId);
					intent.putExtra("Week", editingTask.weekDays);
					intent.putExtra("StartTime", editingTask.startTime );
					intent.putExtra("EndTime", editingTask.endTime );
					startActivityForResult(intent, 1);
					break;
				case 2:
					Log.d(logTag, "1 Countdown Timer" );
					intent = new Intent(kabTimeActivity.this, kabTimeActivityCountdownTimer.class);
					intent.putExtra("TaskID", editingTask.taskId);
					intent.putExtra("StartTime", editingTask.startDateTime );
					intent.putExtra("EndTime", editingTask.endDateTime);
					startActivityForResult(intent, 1);
					break;
				case 3:
					Log.d(logTag, "2 Astronomic Timer" );
					intent = new Intent(kabTimeActivity.this, kabTimeActivityAstronomicTimer.class);
					intent.putExtra("TaskID", editingTask.taskId);
					intent.putExtra("StartAfter", editingTask.startReference);
					intent.putExtra("EndAfter", editingTask.endReference);
					intent.putExtra("Week", editingTask.sunWeekDays);
					intent.putExtra("StartTime", editingTask.startOffset);
					intent.putExtra("EndTime", editingTask.endOffset);
					startActivityForResult(intent, 1);
					break;
				case 4:
					// Same holiday test as in scheduleReceiver, choosing which random editor to
					// open.
					boolean holiday = ( (editingTask.randomStart== 946684800L) & (editingTask.randomEnd == 4070908800L) );
					if( holiday ){
						intent = new Intent(kabTimeActivity.this, kabTimeActivityHolidayRandom.class);
						intent.putExtra("TaskID", editingTask.taskId);
						intent.putExtra("RandomMode", editingTask.randomMode);
						startActivityForResult(intent, 1);	
					}
					else {
						intent = new Intent(kabTimeActivity.this, kabTimeActivitySecurityRandom.class);
						intent.putExtra("TaskID", editingTask.taskId);
						intent.putExtra("RandomMode", editingTask.randomMode);
						intent.putExtra("StartTime", editingTask.randomStart );
						intent.putExtra("EndTime", editingTask.randomEnd );
						startActivityForResult(intent, 1);
					}					
					break;
				// An unknown type opens nothing, though isEditing stays true.
				default:
					break;
				}

			}	
			// Sends MsgType 110 with the selected task; the local list is not changed here, only
			// the dialog is closed when a reply comes.
			if (item.getItemId() == R.string.Delete)  {
				progressDialog = new ProgressDialog(kabTimeActivity.this);
				progressDialog.setMessage(getString(R.string.Connecting_));
				progressDialog.show();
				Intent intent = new Intent("MainBroadcastReceiver");
				intent.setPackage(getPackageName());
				intent.putExtra("MsgType", 110);
				intent.putExtra("OneTask", editingTask);
				sendBroadcast(intent);	
			}
		}
		return super.onContextItemSelected(item);
	}	     
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo );
		Log.d(logTag, "Menu.Add" );
		// Reusing the string ids as item ids lets onContextItemSelected match items without
		// separate constants.
		menu.add(Menu.NONE, R.string.Edit, 0, getString(R.string.Edit));
		menu.add(Menu.NONE, R.string.Delete, 1, getString(R.string.Delete));	
	}	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the activity's receiver
		// would remain registered.
		unregisterReceiver(scheduleReceiver);	//注销广播
		Log.d(logTag, "注消自定义广播 TimerSetBroadcastReceiverAction");
	}	
	public void showMessage(String msg)
	{
		// Non-cancelable, so the user must press OK to close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(kabTimeActivity.this);
		builder.setMessage(msg).setCancelable(false)
		.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the dialog closes itself
				
			}
		});
		builder.show();
	}

}
