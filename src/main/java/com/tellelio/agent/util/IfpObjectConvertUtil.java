/*
 * Wraps model objects in an IfpMessage envelope, serializes it with fastjson, and turns received
 * JSON back into objects. Each outbound converter puts a type tag in the header; for the three
 * model classes the model goes into the body under that same tag as its key, while a plain Map
 * becomes the whole body. convertIfpJson reads the tag to choose both the body entry and the
 * target class, so sender and receiver must use the same MessageModel constants. requestIfpJson
 * picks the converter from the object's runtime type.
 */
package com.tellelio.agent.util;

import com.alibaba.fastjson.JSON;
import com.tellelio.agent.model.IfpMessage;
import com.tellelio.agent.model.MessageModel;
import com.tellelio.agent.model.RequestFileModel;
import com.tellelio.agent.model.ResponseFileModel;
import com.tellelio.agent.model.SecureModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IfpObjectConvertUtil {
	public static String convertToIfpJson(SecureModel secureModel){
	       
		 IfpMessage message = new IfpMessage();	    	
		 // The header "type" value and the body key are the same constant, and convertIfpJson
		 // relies on this to find the model again.
		 message.getHeader().put("type", MessageModel.MESSAGE_TYPE_SECURE_MODEL);
		 
		 Map<String, Object> body = message.getBody();
		 body.put(MessageModel.MESSAGE_TYPE_SECURE_MODEL, secureModel);	 
		
		 return JSON.toJSONString(message);
		
	 }
	 
	 public static String convertToIfpJson(ResponseFileModel responseFile){
	    
		 IfpMessage message = new IfpMessage();	    	
		 message.getHeader().put("type", MessageModel.MESSAGE_TYPE_RESPONSE_FILE);
		 
		 Map<String, Object> body = message.getBody();
		 body.put(MessageModel.MESSAGE_TYPE_RESPONSE_FILE, responseFile);	 
		
		 return JSON.toJSONString(message);
		
	 }
	 
	 public static String convertToIfpJson(RequestFileModel requstFile){
	    
		IfpMessage message = new IfpMessage();	    	
		message.getHeader().put("type", MessageModel.MESSAGE_TYPE_REQUEST_FILE);
	 
		Map<String, Object> body = message.getBody();
		body.put(MessageModel.MESSAGE_TYPE_REQUEST_FILE, requstFile);	 
		
		return JSON.toJSONString(message);	 
	 }
	
	/**
	 * @方法描述 自定义Map对象转换成json
	 * @param map
	 * @return
	 */
	public static String convertToIfpJson(Map<String, Object> map){
		
		IfpMessage message = new IfpMessage();	    	
		message.getHeader().put("type", MessageModel.MESSAGE_TYPE_JSON);		 
		// The caller's map replaces the body, so its keys sit at the top level of the body with no
		// tag key.
		message.setBody(map);
		return JSON.toJSONString(message);	 
	 }
	
	public static Object convertIfpJson(String recvieJson){
				
		// Each body value is turned back into JSON text with toString below and then bound to the
		// model class named by the tag.
		IfpMessage recevieMsg = JSON.parseObject(recvieJson, IfpMessage.class);
		// A message with no "type" header makes the switch throw NullPointerException, since
		// switching on a null String throws.
		String msgType =(String)recevieMsg.getHeader().get("type");
		Map<String, Object> body = recevieMsg.getBody();
		
		//java中字符串也支持switch语句  
		Object obj = null;
		switch (msgType){  
         case MessageModel.MESSAGE_TYPE_SECURE_MODEL:  
        	 
        	 // If the body has no entry under the tag, toString on the null value throws
        	 // NullPointerException.
        	 obj = JSON.parseObject(body.get(MessageModel.MESSAGE_TYPE_SECURE_MODEL).toString(),SecureModel.class);
             break;  
         case MessageModel.MESSAGE_TYPE_REQUEST_FILE:
        	 
        	 obj = JSON.parseObject(body.get(MessageModel.MESSAGE_TYPE_REQUEST_FILE).toString(),RequestFileModel.class);
             break;  
        	 
         case MessageModel.MESSAGE_TYPE_RESPONSE_FILE:
        	 
        	 obj = JSON.parseObject(body.get(MessageModel.MESSAGE_TYPE_RESPONSE_FILE).toString(),ResponseFileModel.class);
             break;
        case MessageModel.MESSAGE_TYPE_JSON:        	 
        	 // For the plain-JSON type the whole IfpMessage, header included, is returned instead
        	 // of just the body; an unknown type falls to default and returns null.
        	 obj = recevieMsg;
             break;
         default :  
             break ; 
		}
		
		return obj ;
	}
	
	/**
	 * Chooses the overload by runtime type in the order shown; any other type, including null,
	 * gives null.
	 */
	public static String requestIfpJson(Object obj){
		
		if(obj instanceof SecureModel){
			 
			 SecureModel secureModel = (SecureModel)obj;
			 return IfpObjectConvertUtil.convertToIfpJson(secureModel);
			 
		 }else if(obj instanceof RequestFileModel){
			 
			 RequestFileModel requestFile = (RequestFileModel)obj;
			 return IfpObjectConvertUtil.convertToIfpJson(requestFile);
		 }else if(obj instanceof ResponseFileModel){
			 
			 ResponseFileModel responseFile = (ResponseFileModel)obj;
			 return IfpObjectConvertUtil.convertToIfpJson(responseFile);
		 }else if(obj instanceof Map){
	
			// The cast is unchecked, so any Map passes it, as the Map<String,String> in main
			// shows.
			return IfpObjectConvertUtil.convertToIfpJson((Map<String,Object>)obj);
		}
		
		return null;
	}
	
	
	
	/**
	 * Prints one sample envelope of each kind through PrintUtil for manual checking.
	 */
	public static void main(String[] args) {
		
		SecureModel secureModel = new SecureModel();
		secureModel.setAutoSuccess(false);
		secureModel.setToken("asd");
		
		String json = IfpObjectConvertUtil.requestIfpJson(secureModel);
		PrintUtil.println(json);
		
		ResponseFileModel responseFileModel = new ResponseFileModel(0L, "125456855452", 12L);
		responseFileModel.setAppName("test");
		responseFileModel.setEnd(false);
		responseFileModel.setFileBackupTime("2017210210");
		
		String repsonseJson = IfpObjectConvertUtil.requestIfpJson(responseFileModel);
		
		PrintUtil.println(repsonseJson);
	
		RequestFileModel requestFile = new RequestFileModel();
		File file = new File("E:/WorkSpace/Eclipse/IfpJenkins/ifp-agent/ifp-agent-client/pom.xml");
		String fileName = file.getName();
		
		requestFile.setFile(file);
		requestFile.setFile_md5("121545211");
		requestFile.setFile_name(fileName);
		requestFile.setFile_type(".xml");
		requestFile.setStarPos(0L);
		requestFile.setAppName("ifp-agent-client");
		requestFile.setWarbackupTime("20154210");
		requestFile.setWarbackupNum("2");
		
		String reqJson = IfpObjectConvertUtil.requestIfpJson(requestFile);		
		
		PrintUtil.println(reqJson);
		
		Map<String, String> jMap = new HashMap<String,String>();
		jMap.put("name", "tester");
		jMap.put("password", "pass");
		
		String reqJsons = IfpObjectConvertUtil.requestIfpJson(jMap);		
		PrintUtil.println(reqJsons);
		
	}
	
}
