/*
 * Static bean lookup over SpringBeanContext's shared factory; if no factory has been set yet, the
 * first lookup loads /spring.xml.
 */
package com.tellelio.agent.util;

import org.springframework.beans.factory.BeanFactory;

public class SpringUtil {
	
	public static BeanFactory getSpringContext(){
		
		return SpringBeanContext.getInstance().getBeanFactory();
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String beanName){
		
		// The cast to T is unchecked, so a bean of the wrong type fails with ClassCastException at
		// the caller's assignment.
		return (T)getSpringContext().getBean(beanName);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String beanName,Class<T> beanClass){
		
		// Looks the bean up by name only; beanClass just fixes T for the caller.
		return (T)getSpringContext().getBean(beanName);
	}
	
	
	
	public static void main(String[] args) {
		
		SpringBeanContext.getInstance().loadContext(new String[]{
        		"F:\\WorkSpace\\Myeclipse\\ifpJenkins\\ifp-agent"
        		+"\\WebContent\\WEB-INF\\conf\\application.xml",
	            "F:\\WorkSpace\\Myeclipse\\ifpJenkins\\ifp-agent"
	            +"\\WebContent\\WEB-INF\\conf\\spring.xml"
        });
		
	}
}
