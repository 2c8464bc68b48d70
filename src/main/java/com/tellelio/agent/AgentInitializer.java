/*
 * Loads the Spring context that supplies the agent's beans. init uses the single location
 * /ifp-agent/ifp-agent.xml, and the String overload wraps its argument in a one-element array.
 */
package com.tellelio.agent;

import com.tellelio.agent.util.SpringBeanContext;

/**
 * @Description:初始化一些模块
 */
public class AgentInitializer {





	public static void initSpringContext(String[] springXmlLocations){
		SpringBeanContext.getInstance().loadContext(springXmlLocations);
	}

	public static void initSpringContext(String springXmlLocations){
		initSpringContext(new String[]{springXmlLocations});
	}


	public static void init(){
		initSpringContext("/ifp-agent/ifp-agent.xml");

	}
}
