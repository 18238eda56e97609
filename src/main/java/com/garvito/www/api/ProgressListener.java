package com.garvito.www.api;

/**
 * @project:GarviTo
 * @description:上传文件监听
 */
public interface ProgressListener {
	  /** 
     * 取得目前上传值，以long形式回返 
     *  
     * @param cumul 目前上传值 
     */  
    public void cumulative(long cumul);  
  
    /** 
     * 取得目前上传进度，以百分比回返 
     *  
     * @param percent 目前上传的百分比 
     */  
    public void progress(int percent);  
}
