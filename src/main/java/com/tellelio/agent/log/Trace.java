/*
 * Static logging front end over SLF4J that resolves a logger from any object passed as the
 * "model". A String is used as the logger name, a Class gives its name, any other object gives its
 * runtime class name, and null or Trace.class gives the class's own logger. Resolved loggers are
 * cached by name behind a read/write lock, and every level method resolves first and then
 * delegates with SLF4J's placeholder arguments.
 */
package com.tellelio.agent.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 日志工具类
 */
public class Trace {
	
	/**
	 * Fallback logger that also records the cache's lock steps at TRACE level.
	 */
	private static Logger logger = LoggerFactory.getLogger(Trace.class);
	
	/**
	 * Cache of loggers keyed by logger name; entries are added on first use and never removed.
	 */
	private static Map<String, Logger> loggerCache = new ConcurrentHashMap<String, Logger>(0);
	
	private static ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private static Lock readLock = readWriteLock.readLock();
	private static Lock writeLock = readWriteLock.writeLock();
	
	/**
	 * 获取当前级别</br>
	 * @return WARN DEBUG INFO ...
	 */
	public static String getLogLevel(Object... model){
		// Only the first vararg is used; none or null selects the fallback logger.
		Logger logger = getLogger(null == model || model.length == 0 ? null : model[0]);
		// Levels are tested from finest to coarsest, so the first enabled one is returned; a
		// logger at INFO fails TRACE and DEBUG and yields "INFO".
		if(logger.isTraceEnabled()){
			return "TRACE";
		}else if(logger.isDebugEnabled()){
			return "DEBUG";
		}else if(logger.isInfoEnabled()){
			return "INFO";
		}else if(logger.isWarnEnabled()){
			return "WARN";
		}else if(logger.isErrorEnabled()){
			return "ERROR";
		}else{
			// Reached only when not even ERROR is enabled.
			return "FATAL";
		}
	}
	
	@SuppressWarnings("rawtypes")
	private static Logger getLogger(Object model){
		String name = null;
		if(null == model || model == Trace.class){
			return logger;
		}else if(model instanceof String){
			name = (String)model;
		}else if(model instanceof Class){
			Class targetClass = (Class)model;
			name = targetClass.getName();
		}else{
			name = model.getClass().getName();
		}
		logger.trace("log name: {}", name);
		logger.trace("上读锁");
		readLock.lock();
		Logger log = loggerCache.get(name);
		try{
			if(null == log){
				logger.trace("释放读锁，上写锁");
				// ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so the read
				// lock must be released before the write lock is taken or the thread would block
				// on itself.
				readLock.unlock();
				writeLock.lock();
				try{
					loggerCache.put(name, LoggerFactory.getLogger(name));
				}finally{
					logger.trace("释放写锁");
					writeLock.unlock();
				}
				logger.trace("重新上读锁");
				// The read lock is taken again so that the finally block's unlock always matches a
				// held read lock.
				readLock.lock();
				log = loggerCache.get(name);
			}			
		}finally{
			logger.trace("释放读锁");
			readLock.unlock();
		}
		return log;
	}
	
	public static void trace(Object model,String log,Object ...args){
		Logger logger = getLogger(model);
		logger.trace(log, args);
	}
	
	public static void debug(Object model,String log,Object ...args){
		Logger logger = getLogger(model);
		logger.debug(log, args);
	}
	
	public static void info(Object model,String log,Object ...args){
		Logger logger = getLogger(model);
		logger.info(log, args);
	}
	
	public static void warn(Object model,String log,Object ...args){
		Logger logger = getLogger(model);
		logger.warn(log, args);
	}
	
	public static void error(Object model,String log,Object ...args){
		Logger logger = getLogger(model);
		logger.error(log, args);
	}
	
	public static void error(Object model,Throwable e){
		// SLF4J treats a trailing Throwable argument as the exception, so this logs an empty
		// message plus the stack trace at ERROR.
		error(model, "", e);		
	}
	
}
