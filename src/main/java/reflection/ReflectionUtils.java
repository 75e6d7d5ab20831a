/*
 * Reflection helpers that turn lookup failures into a null result instead of an exception. Each
 * method first asks CrashShieldHandler whether this class is marked as crashing. Expected failures
 * such as a missing class or method are dropped silently, and any other Throwable goes to
 * CrashShieldHandler.handleThrowable before null is returned.
 */
package reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReflectionUtils {
   
   @Nullable
   public static final Class<?> findClass(@NotNull final String className) {
      // While CrashShieldHandler has this class disabled, every helper returns null without trying any
      // lookup.
      if (CrashShieldHandler.isObjectCrashing(ReflectionUtils.class)) {
         return null;  
      }
      Class<?> clazz = null;
      try {
         // Class.forName also initializes the class, so a failing static initializer ends up in
         // the Throwable branch.
         clazz = Class.forName(className);
      } catch (ClassNotFoundException t) {
         // Ignore.
      } catch (final Throwable t) {
         CrashShieldHandler.handleThrowable(t, ReflectionUtils.class);
      }
      return clazz;
   }
   @Nullable
   public static final Method findMethod(@NotNull final Class<?> clazz, @NotNull final String name, @NotNull final Class<?> ... parameterTypes) {
      if (CrashShieldHandler.isObjectCrashing(ReflectionUtils.class)) {
         return null;  
      }
      Method method = null;
      try {
         Objects.requireNonNull(clazz, "clazz");
         try {
            // getMethod finds only public methods, inherited ones included, and the parameter
            // types must match exactly.
            method = clazz.getMethod(name, Arrays.copyOf(parameterTypes, parameterTypes.length));
         } catch (NoSuchMethodException t) {
            // Ignore.
         }
         return method;
      } catch (final Throwable t) {
         CrashShieldHandler.handleThrowable(t, ReflectionUtils.class);
         return null;
      }
   }
   @Nullable
   public static final Object invokeMethod(@NotNull final Class<?> clazz, @NotNull final Method method, @Nullable final Object object, @NotNull final Object ... parameters) {
      if (CrashShieldHandler.isObjectCrashing(ReflectionUtils.class)) {
         return null;  
      }
      try {
         Objects.requireNonNull(clazz, "clazz");
         Objects.requireNonNull(method, "method");
         // A null object means a static call. A non-null object of the wrong type makes cast
         // throw, which the outer handler reports before null is returned.
         final Object instance = object == null ? object : clazz.cast(object);
         try {
            // An exception thrown inside the invoked method is swallowed, so a null return can
            // mean a null result, a void method or a failure.
            return method.invoke(instance, Arrays.copyOf(parameters, parameters.length));
         } catch (IllegalAccessException t) {
            // Ignore.
         } catch (InvocationTargetException t) {
            //Ignore.
         }
         return null;
      } catch (final Throwable t) {
         CrashShieldHandler.handleThrowable(t, ReflectionUtils.class);
         return null;
      }
   }
}
