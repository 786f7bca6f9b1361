/*
 * Reflection helpers that turn checked reflection failures into the unchecked ExReflect: class
 * loading, instance creation, constructor lookup by argument classes, method invocation and
 * annotation lookup. newInstance with arguments first picks a single compatible public constructor
 * through getConstructor and then invokes it.
 */
package com.sencha.core.util;

import com.sencha.core.exceptions.ExDuplicate;
import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.exceptions.ExReflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.slf4j.Logger;

/**
 * Some utility methods for reflection and annotation handling.
 *
 */
public class Reflections {
	private static final Logger _logger = Logging.getLogger();

	
	/**
	 * Get the first instance of an annotation of a given type for the input annotation.  This used to check for the first
	 * instance of a given instance annotation and is primarily intended to be used with meta-annotations; sub-annotations 
	 * applied to annotations.
	 *  
	 * @param meta The input annotation
	 * @param type The class type for the annotation sought
	 * 
	 * @return The instance of the annotation which may, if the correct type, be cast to type or null if not found.
	 */
	public static <T extends Annotation> T getAnnotation(Annotation[] meta, Class<T> type) {
		// Matches the exact annotation type and returns the first hit in array order; null when
		// nothing matches.
		for(Annotation ann : meta) {
			if(type.equals(ann.annotationType())) {
				@SuppressWarnings("unchecked")
				T returnAnnotation = (T)ann;

				return returnAnnotation;
			}
		}
		
		return null;
	}


	/**
	 * Simplified class loader fetch operation that bypasses checked exceptions.
	 * @param className The class
	 * @param loader The class loader to use
	 * @return The class
	 */
	public static Class loadClass(String className, ClassLoader loader) {
		try {
			// Any failure, such as ClassNotFoundException, is rethrown wrapped in ExReflect.
			return loader.loadClass(className);
		} catch(Exception ex) {
			throw new ExReflect(ex);
		}
	}
	
	
	/**
	 * Simplified class loader fetch operation that bypasses checked exceptions.
	 * @param className The class
	 * @return The class
	 */
	public static Class loadClass(String className) {
		// Uses the loader that loaded this class.
		return loadClass(className, Reflections.class.getClassLoader());
	}


	/**
	 * Simplified instance creation that bypasses checked exceptions.
	 * @param className The class
	 * @param loader The class loader to use
	 * @return The instance
	 */
	public static <T> T newInstance(String className, ClassLoader loader) {
		try {
			Class<T> cls = loadClass(className, loader);
			// Requires an accessible no-argument constructor; any failure becomes ExReflect.
			return cls.newInstance();
		} catch(Exception ex) {
			throw new ExReflect(ex);
		}
	}

	
	public static Constructor getConstructor(String className, ClassLoader loader, Class[] argClasses) {
		try {
			Class cls = loadClass(className, loader);
			Constructor[] ctors = cls.getConstructors();
			Constructor ctorMatch = null;

			// Only public constructors are considered, and each parameter is checked against the
			// supplied class at the same index. A constructor with fewer parameters than supplied
			// classes does not match.
			for(Constructor ctor : ctors) {
				Class pc[] = ctor.getParameterTypes();
				boolean match = argClasses.length <= pc.length;
			
				for(int i = 0; i < pc.length; ++i) {
					Class ac = null;

					if(i < argClasses.length) {
						ac = argClasses[i];
						
						// A null entry in argClasses matches any parameter type; otherwise the
						// parameter must be assignable from the supplied class.
						if(ac != null && !pc[i].isAssignableFrom(ac)) {
							_logger.trace("cannot assign {} from {}", pc[i].getName(), ac.getName());
							match = false;
							break;
						}
					} else if(!pc[i].isArray()) {
						// A parameter with no supplied class is accepted only when it is an array
						// type.
						match = false;
						break;
					}
				}
				
				if(match) {
					if(ctorMatch != null) {
						// A second match raises ExDuplicate, which the catch below rewraps as
						// ExReflect.
						throw new ExDuplicate("Duplicate matches for constructor");
					}
					
					_logger.trace("match found");
					
					ctorMatch = ctor;
				}
			}
			
			// Null when no constructor matched.
			return ctorMatch;
		} catch(Exception ex) {
			throw new ExReflect(ex);
		}
	}

	public static <T> T newInstance(Constructor ctor, Object[] args) {
		try {
			return (T)ctor.newInstance(args);
		} catch(Exception ex) {
			throw new ExReflect(ex);
		}
	}
	
	public static <T> T newInstance(String className, ClassLoader loader, Object[] args, Class[] argClasses) {
		try {
			Constructor ctorMatch = getConstructor(className, loader, argClasses);
			
			if(ctorMatch != null) {
				return (T)ctorMatch.newInstance(args);
			}
			
			// The catch below also rewraps this exception as ExReflect.
			throw new ExNotFound("Failed to find appropriate constructor");
		} catch(Exception ex) {
			throw new ExReflect(ex);
		}
	}
	
	public static Object invoke(Object obj, String method, Object[] args, Class[] types) {
		try {
			// getMethod finds only public methods, inherited ones included, with exactly these
			// parameter types.
			Method m = obj.getClass().getMethod(method, types);
			
			return m.invoke(obj, args);
		} catch(Exception ex) {
			throw new ExReflect(ex);
		}
	}

	public static Object invoke(Object obj, String method, Object[] args) {
		try {
			// Looks up only a public method with no parameters, so the call succeeds only when
			// args is null or empty.
			Method m = obj.getClass().getMethod(method);
			
			return m.invoke(obj, args);
		} catch(Exception ex) {
			throw new ExReflect(ex);
		}
	}

}
