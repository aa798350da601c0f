/*
 * Runs an Android bound service that queues download and cancel requests and hands them to a fixed
 * pool of Downloader slots. Callers bind, obtain the service through DownServiceBinder, then call
 * down, downAadClear, cancelDown or cancelDownAll. Each request becomes a Task that QueueManager
 * puts on downQueue (types 1 and 3) or cancelQueue (type 2) before waking its thread. That thread
 * loops: it removes duplicate tasks, handles cancels, then assigns waiting downloads to free
 * slots. It waits while both queues are empty and polls every two seconds otherwise.
 * ListenerManager receives the queue and cancel events. L writes to the platform log and, when
 * recording is on, to downLog.
 */
package com.pelvodex.down.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.DownLoadListener;
import com.pelvodex.down.listener.DownStatisticsListener;
import com.pelvodex.down.listener.ListenerManager;
import com.pelvodex.down.util.Downloader;
import com.pelvodex.down.util.HTTPTools;
import com.pelvodex.down.util.MMYLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 下载服务
 */
public class DownService extends Service{
	
	/**
	 * Static and shared by all instances. updateIpHost replaces the whole array by assignment when
	 * the server returns a non-empty list; otherwise the built-in entries stay.
	 */
	public static String[] marketIpList = new String[]{"http://203.0.113.1", //市场IP
		                                               "http://203.0.113.2" //市场IP
		                                              };  //市场Ip列表
	/**
	 * Grows only while isRecordLog is true; each L call appends one line.
	 */
	private StringBuilder downLog = new StringBuilder(" * * * * * 星辰电子市场下载日志  * * * * * \n"
			+ "下载过程遇到问题，可查看下载日志, 本功能记录相关下载的信息，主要解决不能成功下载的问题。如果您的下载还有问题的话，就截个异常信息图片告诉我们吧(*^__^*) ，  世界因你精彩，星辰点亮移动生活!\n"
			+ "主站: http://www.market.example  \n"+
			"论坛 : http://bbs.market.example  \n" +
			"技术QQ: 123456789 \n(注：下载日志是用来让我们帮助您解决问题的，不提倡经常查看.不然会卡死(*^__^*) 嘻嘻……)\n");  //下载日志
	/**
	 * Fixes the length of downloaderArray and so the number of downloads that can run at once.
	 */
	private final int maxDownloaderArray = 3; //能创建的最大下载器数目,可根据需要配置
	private Downloader[] downloaderArray = null; //下载器列表
	private ConcurrentLinkedQueue<Task> downQueue = null; //等待下载对列列表
	private ConcurrentLinkedQueue<Task> cancelQueue = null; //取消下载列表
	private ListenerManager listener = null;
	private QueueManager mQueueManager = null;
	private String channel = "";//渠道
	private boolean isRecordLog = false;
	/**
	 * Overwritten by DownServiceBinder.getDownService on each call; the IDENTITY_* constants below
	 * give named values for it.
	 */
	public int identity = 0;

	/**
	 * 下载市场客户端
	 * */
	public static final int IDENTITY_MARKET = 1;
	/**
	 * 下载小应用客户端
	 * */
	public static final int IDENTITY_MINIAPK = 2;
	
	public static final int IDENTITY_MOBILE7 = 3;
	
	/**
	 * 下载电信版客户端
	 * */
	public static final int IDENTITY_CHARGE = 4;
	
	@Override
	public IBinder onBind(Intent intent) {
		return new DownServiceBinder();
	}
	
	@Override
	public void onCreate() {
		// init must come first because it creates the queues, the listener manager and the
		// QueueManager thread that every public method relies on.
		init();
		updateIpHost();
		super.onCreate();
	}
	
	/**
	 * Returns the service instance itself and records the caller's identity; a later call with
	 * another identity replaces the earlier value.
	 */
	public class DownServiceBinder extends Binder{
		public DownService getDownService(int identity){
			DownService.this.identity = identity;
			return DownService.this;
		}
	}

	private void init() {
		downloaderArray = new Downloader[maxDownloaderArray];
		listener = new ListenerManager();
		downQueue = new ConcurrentLinkedQueue<Task>();
		cancelQueue = new ConcurrentLinkedQueue<Task>();
		mQueueManager = new QueueManager();
		mQueueManager.start();
	}
	
	/**
	 * 更新ip列表
	 */
	private void updateIpHost() {
		Runnable dr = new Runnable() {
			
			@Override
			public void run() {
				try {
					HTTPTools tool = HTTPTools.getInstance();
					String iplistc = tool.sendPostRegData("http://xml.market.example/v18/iplist_for_hijacking.php", null, null);
					L("开始更新服务器端ip下载列表:"+iplistc);
					JSONObject jObject = new JSONObject(iplistc);
					JSONArray jsonArray = jObject.getJSONArray("iplist");
					if (jsonArray.length()>0) {
						String[] imStrings = new String[jsonArray.length()];
						for (int i = 0; i < imStrings.length; i++) {
							imStrings[i] = "http://"+jsonArray.getString(i);
							L("更新服务器ip下载列表:"+imStrings[i]);
						}
						DownService.marketIpList = imStrings;
					}
				} catch (Exception e) {
					L(e);
				}
			}
		};
		new Thread(dr).start();
	}

	/**
	 * 设置下载监听
	 * 
	 * @param down
	 */
	public void setListener(DownLoadListener down) {
		listener.setListener(down);
	}
	
	/**
	 * 设置统计监听
	 * 
	 * @param downStat
	 */
	public void setDownStatisticsListener(DownStatisticsListener downStat) {
		listener.setDownStatisticsListener(downStat);
	}
	
	
	/**
	 * 取得渠道
	 * 
	 * @return this.channel
	 */

	public String getChannel() {
		return channel;
	}

	/**
	 * 设置渠道
	 * 
	 * @param channel
	 */

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public void onDestroy() {
		// Sets running to false and interrupts the thread, breaking its wait or sleep. The loop
		// then exits and runs clear().
		mQueueManager.stopThread();
		super.onDestroy();
	}

	/**
	 * 下载，根据ID下载
	 * 
	 * @param bean
	 */
	public void down(DownBean bean) {
		// The listener hears of the task before it is queued; type 1 goes to downQueue.
		Task task = new Task(bean, 1);
		listener.onDownQueueOffer(task);
		mQueueManager.addTask(task);
	}
	
	/**
	 * 类型为3的任务
	 * 此任务会顺序插入downQueue队列中
	 * @param bean
	 */
	public void downAadClear(DownBean bean){
		// addTask treats type 3 exactly like type 1, so this task also goes to the end of
		// downQueue.
		Task task = new Task(bean, 3);
		listener.onDownQueueOffer(task);
		mQueueManager.addTask(task);
	}

	/**
	 * 取消单个下载
	 * 
	 * @param bean
	 */
	public void cancelDown(DownBean bean) {
		// No listener call here; exeCancelTask reports the cancel later on the queue thread.
		Task task = new Task(bean, 2);
		mQueueManager.addTask(task);
	}

	/**
	 * 取消所有下载
	 */
	public void cancelDownAll() {
		// Runs on the caller's thread, not on the QueueManager thread.
		mQueueManager.clear();
	}

	public StringBuilder getDownLog() {
		return downLog;
	}

	private final class QueueManager extends Thread{
	    
	    private volatile boolean running = true;

	    public QueueManager() {
	    }
	      
	    public void clear(){
	        
	        // Marks each waiting task as type 2 and reports it canceled with no downloader. It
	        // then wakes the thread and tells each running downloader to cancel.
	        Task task;
	        while (downQueue != null && (task = downQueue.poll()) != null) {
	              task.setType(2);
	              listener.onDownCanceled(null,task);                 
	        }
	        synchronized (this) {
	            notify();
	        }
	        for (int i = 0; i < downloaderArray.length; i++) {
	              if (downloaderArray[i] != null && downloaderArray[i].isRunning()) {
	                  downloaderArray[i].cancelDown();
	              }
	        }
	    }
	      
	    /**
	     * Unknown types are dropped but still cause a notify. The notify is made under this
	     * monitor so it pairs with the wait in run.
	     */
	    public void addTask(Task task){
	        switch (task.getType()) {
	        case 1:
	        case 3:
	            downQueue.offer(task);
	            break;
	        case 2:
	            cancelQueue.offer(task);
	            break;
	        }
	        synchronized (this) {
	            notify();
	        }
	    }
	      
	    @Override
	    public void run() {
	        
	        while(running){
	            
	            try {
	                
	                filerQueue();
	                exeCancelTask();
	                exeDownTask();
	                
	                // The emptiness check is repeated inside the monitor so a task added after the
	                // first check is not missed. addTask needs the same lock to notify, so its
	                // notify happens either before the recheck or after wait releases the lock.
	                if(cancelQueue != null && cancelQueue.isEmpty() 
	                        && downQueue != null && downQueue.isEmpty()){
	                    synchronized (this) {
	                        if (cancelQueue.isEmpty() && downQueue.isEmpty()) {
	                            wait();
	                        }
	                    }
	                }else{
	                    // While either queue still holds items, for example downloads waiting for
	                    // a busy slot, the loop polls every two seconds instead of waiting for a
	                    // notify.
	                    Thread.sleep(2000);
	                }
	            } catch (Exception e) {
	                // Exceptions, including the InterruptedException from stopThread, are only
	                // logged; the loop then checks running again.
	                L(e);
	            }
	        }
	        clear();
	        super.run();
	    }
	    
	    private void filerQueue(){
	        if(downQueue != null && !downQueue.isEmpty()){
	            deleteDuplicates(downQueue);
	        }
	        if(cancelQueue != null && !cancelQueue.isEmpty()){
	            deleteDuplicates(cancelQueue);
	        }
	    }
	    
	    private void exeCancelTask(){
	 
	        if (cancelQueue != null && !cancelQueue.isEmpty()) {
	            while (cancelQueue.peek() != null) {
	                Task task = cancelQueue.poll();

	                // Waiting means an equal Task, as Task.equals defines it, is in downQueue. A
	                // cancel can match both places: the queued copy is removed and reported, and a
	                // running downloader holding an equal DownBean is told to cancel. The cancel
	                // is reported directly only when neither place matched.
	                boolean waiting = downQueue != null && !downQueue.isEmpty() && downQueue.contains(task);
	                if (waiting) {
	                    downQueue.remove(task);
	                    listener.onDownCanceled(null,task);
	                    L(task.getDownBean().getId()+" 还在下载等待队列中，  已经被取消");
	                }

	                int index = contains(downloaderArray, task);

	                if (index != -1) {
	                    downloaderArray[index].cancelDown();
	                    L(task.getDownBean().getId()+" 在 "+index+" 中， 已通知该下载器取消该任务");
	                }
	                if(index == -1 && !waiting){
	                    L(task.getDownBean().getId()+" 在下载器 和 下载队列中，均未发现该任务，直接取消");
	                    listener.onDownCanceled(null,task);
	                }
	            }
	        }
	    }
	    
	    private void exeDownTask(){

	        if (downQueue != null && !downQueue.isEmpty() ) {
	            while (downQueue.peek() != null) {

	                // Slots are scanned in order for the head task. If a running downloader
	                // already has a bean with the same id, the task is only dropped from the
	                // queue. Otherwise the first null slot gets a new Downloader, or an idle one
	                // is reused. Example: slots [running A, null, idle] and head task B. At i=0
	                // neither branch applies; at i=1 a Downloader is created for B.
	                for (int i = 0; i < downloaderArray.length; i++) {
	                    Task task = downQueue.peek();
	      
	                    int index = getDownLoaderIndexById(task.getDownBean().getId());  
	                    if (index != -1) {
	                        downQueue.poll();
	                        L(task.getDownBean().getId()+" 任务,已经在  "+index+" 号下载器中下载，改任务无需分配新下载器，只退出下载任务队列");
	                        break;
	                    }else{
	                        if (downloaderArray[i] == null) {
	                            downloaderArray[i] = new Downloader(i,DownService.this,listener);
	                            Task currentTask = downQueue.poll();
	                            downloaderArray[i].executeTask(currentTask);
	                            L("创建 "+i+" 下载器，下载 "+currentTask.getDownBean().getId()+" 任务");
	                            break;
	                        }
	                        
	                        if (!downloaderArray[i].isRunning()) {
	                            Task currentTask = downQueue.poll();
	                            downloaderArray[i].executeTask(currentTask);
	                            L(i+" 下载器 空闲中，分配去下载 "+currentTask.getDownBean().getId()+" 任务");
	                            break;
	                        }
	                    }
	                }
	                
	                // If every slot is running, the for loop polls nothing, this returns -1 and
	                // the head task stays for the next pass.
	                int index = getFreeDownloaderIndex(downloaderArray);
	                if (index == -1) {
	                    break;
	                }
	            }
	        }
	    }
	     
	    /**
	     * Matches only running downloaders whose DownBean equals the task's bean. The scan
	     * continues after a match, so the last matching index is returned, or -1.
	     */
	    private int contains(Downloader[] downloader, Task task) {
	        int isContains = -1;
	        for (int i = 0; i < downloader.length; i++) {
	            if (downloader[i] != null && downloader[i].isRunning()
	                    && downloader[i].getDownBean() != null
	                    && downloader[i].getDownBean().equals(task.getDownBean())) {
	                isContains = i;
	            }
	        }
	        return isContains;
	    }
	    
	    /**
	     * Returns the highest index that is null or idle, or -1 when every slot is running; the
	     * caller only checks for -1.
	     */
	    private int getFreeDownloaderIndex(Downloader[] downloader){
	        int index = -1;
	        for (int i = 0; i < downloader.length; i++) {
	            if (downloader[i] == null || !downloader[i].isRunning()) {
	                index = i;
	            }
	        }
	        return index;
	    }
	    
	    /**
	     * Keeps the first occurrence of each element and removes later equal ones in place, using
	     * equals and hashCode. The queue's weakly consistent iterator supports remove while other
	     * threads offer.
	     */
	    private void deleteDuplicates(ConcurrentLinkedQueue queue){
			Set set = new HashSet();
			Object item;
			for (Iterator it = queue.iterator(); it.hasNext();) {
				item = it.next();
				if (!set.add(item)) {
					it.remove();
				}
			}
	    }
	    
	    public void stopThread() {
	        this.running = false;
	        interrupt();
	    }
	}
	
	/**
	 * 取得下载器列表
	 * 
	 * @return
	 */
	public Downloader[] getDownloaderArray() {
		return downloaderArray;
	}
	
	/**
	 * 获得下载任务队队列大小
	 * @return
	 */
	public int getDownTaskQueueSize(){
		return downQueue.size();
	}
	
	/**
	 * 获得下载任务队列
	 * @return
	 */
	public ConcurrentLinkedQueue<Task> getDownTaskQueue(){
		return downQueue;
	}
	
	/**
	 * 获得正在下载的任务数目
	 * @return
	 */
	public int getDowningNumber(){
		int downingNumber = 0;
		for(Downloader downloader : downloaderArray){
			if(downloader != null && downloader.isRunning()){
				downingNumber ++;
			}
		}
		
		return downingNumber;
	}

	/**
	 * 根据id取得downLoaderArray的list index
	 * @param id
	 * @return index
	 */
	public int getDownLoaderIndexById(String id){
		// Compares by DownBean id and looks only at running downloaders, stopping at the first
		// match. contains, by contrast, compares whole beans.
		int index = -1;
		for(int i=0;i<downloaderArray.length;i++){
			if(downloaderArray[i]!=null){
				Downloader downloadManager;
				DownBean bean = null;
				downloadManager = downloaderArray[i];
				bean = downloadManager.getDownBean();
				if(downloadManager.isRunning() && bean!=null){
					if (bean.getId().equals(id)) {
						index = i;
						
						break;
					}
				}
			}	
		}	
		
		return index;
	}
	
	/**
	 * True only when downQueue is empty and no downloader is running; cancelQueue is not checked.
	 */
	public boolean isEmpty(){
		boolean isEMpty = downQueue.isEmpty();
		if(isEMpty){
			for(Downloader downloader : downloaderArray){
				if(downloader != null && downloader.isRunning()){
					isEMpty =false;
					break;
				}
			}
		}
		
		return isEMpty;
	}
	
	public void setRecordLog(boolean b){
		isRecordLog = b;
	}
	
	public void L(String msg){
		
		if(isRecordLog){
			downLog.append(msg+"\n");
		}
		// The tag is the class's toString, for example "class
		// com.pelvodex.down.service.DownService".
		String TAG = this.getClass().toString();
		MMYLog.i(TAG, msg);
	}
	
	public void L(Throwable e){
		if(isRecordLog){
			// Records only the message, which is null for some exceptions and then appears as
			// "null".
			downLog.append(e.getMessage()+"\n");
		}
		String TAG = this.getClass().toString();
		MMYLog.e(TAG,e);
	}
}
