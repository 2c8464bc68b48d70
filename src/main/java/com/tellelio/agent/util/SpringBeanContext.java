/*
 * Holds one process-wide BeanFactory, either set from outside by SpringAppContext or loaded lazily
 * from /spring.xml on the first getBeanFactory call, which init simply triggers.
 */
package com.tellelio.agent.util;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringBeanContext {
	
	public static SpringBeanContext instance = null;
	private BeanFactory beanFactory;
	private String defaultContext = "/spring.xml";
		
	
	public static SpringBeanContext getInstance(){
		
		if(null!=instance){
			return instance;
		}
		
		return instance=new SpringBeanContext();
	}
	
	/**
	 * @param filePath
	 */
	public void loadContext(String filePath){
		
		loadContext(new String[]{filePath});
	}
	
	public void loadContext(String[] filePaths){
			
		// Paths are resolved against this class's classpath location, and a leading slash, as in
		// the default, makes them start at the classpath root; each call replaces the previous
		// factory.
		beanFactory = new ClassPathXmlApplicationContext(filePaths,getClass());
	}
	
	public BeanFactory getBeanFactory(){
		
		if(null==beanFactory){
			loadContext(defaultContext);
		}
		
		return beanFactory;
	}
	
	public void setBeanFactory(BeanFactory beanFactory){
		
		this.beanFactory = beanFactory;
	} 
	
	/**
	 * @方法描述  初始化
	 */
	public void init(){
		
		getBeanFactory();
	}

}
