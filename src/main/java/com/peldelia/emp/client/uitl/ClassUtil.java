/*
 * Creates objects and calls String-returning methods by reflection, logging any failure and
 * returning null or an empty string instead.
 */
package com.peldelia.emp.client.uitl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * <p>Title: ClassUtil</p>
 * <p>Description: ClassUtil</p>
 */
public class ClassUtil {
	
	/**
	 * 根据缺省的构造方法
	 * 动态创建一个对象实例
	 * @param className
	 * @return
	 */
	public static Object createObject(String className, Class[] args_Types, Object[] args_Values) {
		Object obj = null;
		try {
		    Class obj_Class = Class.forName(className);
		   
		    // Unless both arrays are present, non-empty and equally long, the constructor
		    // arguments are ignored and the public no-argument constructor is used.
		    if (args_Types == null || args_Types.length == 0 ||
		    		args_Values == null || args_Values.length == 0 ||
		    		args_Values.length != args_Types.length) {
		    	obj = obj_Class.newInstance();
		    }
		    else {
			    Constructor ctorlist = obj_Class.getConstructor(args_Types);
			    
			    //argument_类中包含了要传入自定义构造函数的参数值，也就是说，
			    //你要调用构造函数时需要传进去什么样的参数，这儿就应该是什么样的。（包括类型和顺序）
				obj = ctorlist.newInstance(args_Values);
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	
	/**
	 * 执行类的方法
	 * @param obj
	 * @param method
	 * @param arg 可以为空，为空时调用无参方法，否则以该字符串为参数
	 * @return
	 */
	public static String fireObjectMethod(Object obj, String method, String arg) {
		String res = "";
		if (Tools.isStrEmpty(method)) {
			return res;
		}
		// obj must be non-null: getClass runs outside the try, so a null obj throws to the caller.
		Class<? extends Object> clazz = obj.getClass();
		try {
			Method target;
			// A null arg selects a public no-argument method; otherwise the method must take
			// exactly one String. A result that is not a String fails the cast and leaves the
			// empty result.
			if (arg == null) {
				target = clazz.getMethod(method);
				if (target != null) {
					res = (String) target.invoke(obj);
				}
			}
			else {
				target = clazz.getMethod(method, String.class);
				if (target != null) {
					res = (String) target.invoke(obj, arg);
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return res;
		
	}
}
