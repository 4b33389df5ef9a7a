/*
 * Keeps pending upload strings in one shared in-memory list that is mirrored to GspLocalSetting
 * after every change, so the list survives a restart. The constructor reloads the saved list
 * through a JSONArray parse. getSendData joins the oldest entries with commas and records how many
 * it took, and delSendData then removes exactly that many from the front. The two calls therefore
 * work as a pair, and a push between them only adds at the tail.
 */
package com.misarel.gsp.android.dc;

import android.content.Context;
import android.util.Log;

import com.misarel.gsp.android.GspLocalSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DataQueue {
	private static String LOG_TAG = "DataQueue";
	private List<String> m_queue;
	private int m_curSendNum;
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built queue; the
	 * context of the first caller is kept for every later save.
	 */
	private static volatile DataQueue instance =null; 
	private Context m_context = null;
	private DataQueue(Context in_context){
		m_queue = new ArrayList<String>();
		m_curSendNum = 0;
		//初始化上传数据队列
		m_context = in_context;
		String data_str = GspLocalSetting.getInstance().getStringValueByKey(in_context, GspLocalSetting.KEY.data_all_key);
		Log.d(LOG_TAG, "init-->str data:"+data_str);
		if(data_str!=null&&!data_str.equals("")){
			try {
				JSONArray data_info = new JSONArray(data_str);
				for(int i=0;i<data_info.length();i++){
					m_queue.add(data_info.getString(i));
				}
			}catch (Exception e) {
				Log.e(LOG_TAG,e.toString());
			}
		}
	}
	
	public static DataQueue getInstance(Context in_context){
		if(instance==null){
			synchronized (DataQueue.class) {
				if(instance==null){
					instance = new DataQueue(in_context);
				}
			}
		}
		return instance;
		
	}
	
	public synchronized void push(String in_data){
		
		m_queue.add(in_data);
		GspLocalSetting.getInstance().setStringValueByKey(m_context,GspLocalSetting.KEY.data_all_key, m_queue.toString());
		
	}
	
	public synchronized void delSendData(){
		// Removes the first m_curSendNum entries, as counted by the last getSendData. Resetting
		// the count to zero means a second call without a new getSendData removes nothing.
		if(m_curSendNum==m_queue.size()){
			m_queue.clear();
		}else{
			for(int i=0;i<m_curSendNum;i++){
				m_queue.remove(0);
			}
		}
		m_curSendNum = 0;
		GspLocalSetting.getInstance().setStringValueByKey(m_context,GspLocalSetting.KEY.data_all_key, m_queue.toString());
	}
	
	public synchronized String getSendData(){
		
		StringBuffer sbData = new StringBuffer();
		
		m_curSendNum = 0;
		
		for(int i=0;i<m_queue.size();i++){
			
			if(i==0){
				sbData.append(m_queue.get(i));
			}else{
				sbData.append( ","+m_queue.get(i));
			}
			
			m_curSendNum ++;
			// Example: with three 30000-character entries, the first leaves 30000 characters,
			// under 40960; the second brings it to 60001, so the loop stops with m_curSendNum at
			// 2.
			if(sbData.length()>=Config.LIMITED_POST_LENGTH){
				break;
			}
		}
		
		return sbData.toString();
	}
	
	public boolean hasData(){
		return m_queue.size()>0;
	}
}
