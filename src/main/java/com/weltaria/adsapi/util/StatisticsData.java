/*
 * Keeps local ad statistics in two SharedPreferences files, each named by the package name plus a
 * DBTConstant suffix. setData increments a counter per name and reports the event through
 * BaseActivityHelper. setDataS records a timestamped string, and copyFile copies either file's XML
 * to external storage. All three are synchronized on the single lazily created instance, but the
 * copy itself runs on a new thread outside that lock.
 */
package com.weltaria.adsapi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.common.BaseActivityHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StatisticsData {
	
	/**
	 * Public and non-final, so code can replace or clear it directly; getInstance creates a new
	 * one only while it is null.
	 */
	public static StatisticsData instance;
	
	public synchronized static StatisticsData getInstance() {
		if(instance==null) {
			instance=new StatisticsData();
		}
		return instance;
	}
	
	
	/*
	 * 属性  int  --数值， String --字段时间,value 方便查询。
	 */
	public synchronized void setData(Context context,String name,Boolean result){
		  // Nothing happens unless result is TRUE, and a null Boolean throws NullPointerException
		  // when unboxed. With "show" stored as 2, a call writes 3 synchronously through commit
		  // and then sends an adstatic event named "show".
		  if(result){
				SharedPreferences sd = context.getSharedPreferences(DBTParamesUtil.getAppPackageName(context)+DBTConstant.FILE_INT_NAME, Context.MODE_APPEND);
				int count=sd.getInt(name, 0);
				count=count+1;
		        SharedPreferences.Editor edit = sd.edit();
		        edit.putInt(name, count);
		        edit.commit();
		        
		        BaseActivityHelper.onEvent("adstatic", name);
		  }

	  }
	  
	  /*
	   * name 字段value 
	   */
	 public synchronized void setDataS(Context context,String name,String value,Boolean result){
		  // Each call adds a new key made of name, "_time:" and the millisecond clock, so entries
		  // pile up; only the same name within the same millisecond overwrites one.
		  if(result){
			  SharedPreferences sd = context.getSharedPreferences(DBTParamesUtil.getAppPackageName(context)+DBTConstant.FILE_STRING_NAME, Context.MODE_APPEND);
			  SharedPreferences.Editor edit = sd.edit();
			  edit.putString(name+"_time:"+System.currentTimeMillis(), value);
			  edit.commit();
		  }
	  }

      @SuppressLint("NewApi")
	public synchronized void copyFile(final Context context,final int type ) {
    	 
		  if (context != null) {
			 String fileName = null;
			 // type 1 selects the counter file; any other value selects the string file.
			 switch (type) {
			 case 1:
				 fileName = DBTConstant.FILE_INT_NAME;
				 break;
			 default:
 				 fileName = DBTConstant.FILE_STRING_NAME;
				 break;
			 }
			 // Both paths are fixed strings built from the package name and the file suffix, and
			 // the copy runs only when the source file exists there.
			 final String oldPath = "/data/data/"+DBTParamesUtil.getAppPackageName(context)+"/shared_prefs/"+ DBTParamesUtil.getAppPackageName(context)+ fileName+".xml";
	         final String newPath ="/mnt/sdcard/"+DBTParamesUtil.getAppPackageName(context) + fileName+".xml";
	         // copyFile returns before the copy finishes, and any exception inside the thread is
	         // caught and dropped, so the caller gets no signal of success or failure.
	         new Thread(new Runnable() {
				@Override
				public void run() {
                    File newFile = new File(newPath);
                    try {
                        int bytesum = 0;
                        int byteread = 0;
                        File oldfile = new File(oldPath);
                        if (oldfile.exists()) {
                            // 如果新文件不存在,创建新文件
                            if (!newFile.exists()){
                                try {
                                    newFile.createNewFile();
                                    newFile.setWritable(true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            // 出错时两个流也都会关闭
                            try (InputStream inStream = new FileInputStream(oldPath); // 读入统计保存文件
                                    FileOutputStream fs = new FileOutputStream(newPath)) {
                                byte[] buffer = new byte[1024];
                                while ((byteread = inStream.read(buffer)) != -1) {
                                    bytesum += byteread;  //记录文件的总大小
                                    fs.write(buffer, 0, byteread); // 写入数据
                                }
                            }
                        }

                    } catch (Exception e) {
                    }
				}
			}).start();
           
		  }
	  }
}
