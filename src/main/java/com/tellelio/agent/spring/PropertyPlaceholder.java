/*
 * Spring placeholder configurer that resolves ${...} in bean definitions and then copies the same
 * loaded properties into a static table. Code such as the client's secureToken lookup reads that
 * table.
 */
package com.tellelio.agent.spring;

import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 加载agent配置文件, 替换Spring配置中的${...}, 并通过getProperty提供给代码
 */
public class PropertyPlaceholder extends PropertyPlaceholderConfigurer {

	private static final Properties properties = new Properties();

	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props)
			throws BeansException {
		super.processProperties(beanFactory, props);
		// getProperty returns null for every key until Spring has run processProperties.
		properties.putAll(props);
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}
}
