/*
 * Spring calls this with its running context, which is placed in the shared SpringBeanContext so
 * static lookups use it.
 */
package com.tellelio.agent.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringAppContext implements ApplicationContextAware{
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		
		SpringBeanContext.getInstance().setBeanFactory(applicationContext);
	}

}
