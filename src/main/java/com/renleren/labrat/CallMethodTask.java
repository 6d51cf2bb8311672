/*
 * Ant task that loads classname from classpath in its own class loader and calls its methods once
 * per test described by project properties: test.N.method or test.method, test.N.param.1,
 * test.N.param.2 and so on, and test.N.return. Argument strings and the expected value are
 * converted to the method's parameter and return types. Each result is logged as one table row
 * built from the configurable row and cell markers.
 */
package com.renleren.labrat;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

public class CallMethodTask extends Task
{
   public void execute() throws BuildException
   {      
      try
      {
         String[] path = classpath.list();
         URL[] urls = new URL[path.length]; 
         for (int i = 0; i < path.length; i++)
            urls[i] = new File(path[i]).toURL();
         ClassLoader loader = new URLClassLoader(urls);
         Class cl = loader.loadClass(classname);
         
         // Tests are numbered from 1 and the loop stops at the first N without test.N.return, so a
         // gap in the numbering ends the run.
         for (int testIndex = 1;; testIndex++)
         {
            String expectedValue = getReturnValue(testIndex);
            if (expectedValue == null) return;
            
            String methodName = getMethodName(testIndex);

            Method m = null;
            // Matching is by name only; for an overloaded name, the last match in getMethods order
            // is used.
            for (Method mm : cl.getMethods())
            {
               if (mm.getName().equals(methodName)) 
                  m = mm;
            }
            if (m == null)
               throw new BuildException("method " + classname + "." + methodName + " not found.");

            List<String> paramValues = getParameterValues(testIndex);
            Object obj = null;
            if ((m.getModifiers() & Modifier.STATIC) == 0)
               obj = cl.newInstance();
            Class<?>[] paramTypes = m.getParameterTypes();
            Object[] params = new Object[paramValues.size()];
            for (int i = 0; i < paramValues.size(); i++)
               params[i] = convert(paramValues.get(i), paramTypes[i]);
            Object actualValue = m.invoke(obj, params);
            Object expectedObject = convert(expectedValue, m.getReturnType());

            StringBuilder out = new StringBuilder();

            out.append(rowStart).append(methodName).append(cellEnd);
            out.append(cellStart);
            for (int i = 0; i < paramValues.size(); i++)
            {
               if (i > 0) out.append(',');
               out.append(paramValues.get(i));
            }

            // Identity covers both values being null; otherwise equals on the wrapper decides,
            // e.g. a method returning int 5 yields Integer 5, which equals convert("5", int).
            boolean result = actualValue == expectedObject || actualValue != null && actualValue.equals(expectedObject);

            // With the default markers a row reads like sum|1,2|3|3|pass| with the parameters
            // joined by commas.
            out.append(cellEnd).append(cellStart).append("" + actualValue)
               .append(cellEnd).append(cellStart).append(expectedValue)
               .append(cellEnd).append(cellStart).append(result ? passString : failString)
               .append(cellEnd).append(rowEnd);

            log(out.toString());
         }
      }
      catch (Exception ex)
      {
         // BuildExceptions from the loop pass through unchanged; class loading and reflection
         // errors are wrapped so that Ant reports them as build failures.
         if (ex instanceof BuildException) throw (BuildException) ex;
         throw new BuildException(ex);
      }      
   }
   
   /**
    * Primitive types are swapped for their wrappers so each can be built through its String
    * constructor, e.g. "2.5" with double gives Double 2.5; char takes the first character, and a
    * type without such a constructor fails with a BuildException.
    */
   private Object convert(String s, Class type)
   {
      if (type == Integer.TYPE) type = Integer.class;
      else if (type == Byte.TYPE) type = Byte.class;
      else if (type == Short.TYPE) type = Short.class;
      else if (type == Long.TYPE) type = Long.class;
      else if (type == Float.TYPE) type = Float.class;
      else if (type == Double.TYPE) type = Double.class;
      else if (type == Boolean.TYPE) type = Boolean.class;
      else if (type == Character.TYPE) return new Character(s.charAt(0));
      try
      {
         return type.getConstructor(String.class).newInstance(s);
      }
      catch (Exception ex)
      {
         throw new BuildException(ex);
      }
   }

   private String getMethodName(int testIndex)
   {
      // A per-test method name takes precedence over the shared test.method.
      String name = getTestProperties().get("test." + testIndex + ".method");
      if (name != null) return name;
      return getTestProperties().get("test.method");
   }
   
   private List<String> getParameterValues(int testIndex)
   {
      List<String> result = new ArrayList<String>();
      String p;
      for (int i = 1; (p = getTestProperties().get("test." + testIndex + ".param." + i)) != null; i++)
         result.add(p);
      return result;
   }
   
   private String getReturnValue(int testIndex)
   {
      return getTestProperties().get("test." + testIndex + ".return");
   }   

   private Map<String, String> getTestProperties()
   {
      // Ant's property table is used unchecked as a String-to-String map for looking up the test
      // keys.
      return (Map) getProject().getProperties();
   }
      
   public void setClassname(String classname)
   {
      this.classname = classname;
   }
   
   public void setClasspath(Path classpath)
   {
      this.classpath = classpath;
   }

   public void setCellEnd(String cellEnd)
   {
      this.cellEnd = cellEnd;
   }

   public void setCellStart(String cellStart)
   {
      this.cellStart = cellStart;
   }

   public void setFailString(String failString)
   {
      this.failString = failString;
   }

   public void setPassString(String passString)
   {
      this.passString = passString;
   }

   public void setRowEnd(String rowEnd)
   {
      this.rowEnd = rowEnd;
   }

   public void setRowStart(String rowStart)
   {
      this.rowStart = rowStart;
   }

   private Path classpath;
   private String classname;
   private String rowStart = "";
   private String rowEnd = "";
   private String cellStart = "";
   private String cellEnd = "|";
   private String passString = "pass";
   private String failString = "fail";
}
