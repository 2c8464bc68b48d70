/*
 * Sends text to Trace at info level, with the logging class given as a Class, taken from an
 * object, or set to PrintUtil itself.
 */
package com.tellelio.agent.util;

import com.tellelio.agent.log.Trace;

/**
 * @描述 输出文本到日志
 */
public class PrintUtil {


    /**
     * @param msg
     * @param className 这里用类名，为了在日志文件查问题时方便些
     */
    public static void println(Class<?> className, String msg) {

    	Trace.info(className, msg);
    }
    
    /**
     * @param obj 实例对象
     * @param msg 消息内容
     */
    public static void println(Object obj,String msg){
    	
    	Trace.info(obj, msg);
    }
    
    public static void println(String msg){
    	
    	Trace.info(PrintUtil.class, msg);
    }
   

    public static void main(String[] args) {

        println(PrintUtil.class, "hello");
        
        println(new PrintUtil(), "hello");
        
        println("hello");
        
    }

}
