/*
 * Compiles a small Calc class inside the build, then has callmethod call its methods as the test.N
 * properties direct. It logs one row per call, framed by the given row and cell marks.
 */
package com.renleren.labrat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CallMethodTaskTest
{
   @Test
   public void logsPassAndFailRows() throws Exception
   {
      String out = callMethods("<property name='test.1.method' value='add'/>"
         + "<property name='test.1.param.1' value='2'/><property name='test.1.param.2' value='3'/>"
         + "<property name='test.1.return' value='5'/>"
         + "<property name='test.method' value='label'/>"
         + "<property name='test.2.param.1' value='x'/><property name='test.2.param.2' value='1.5'/>"
         + "<property name='test.2.return' value='x2.5'/>");
      // A row opens with rowStart and cells are divided by cellEnd then cellStart, giving method,
      // parameters, actual, expected and result.
      assertTrue(out.contains("[add)(2,3)(5)(5)(pass)]"), out);
      assertTrue(out.contains("[label)(x,1.5)(x1.5)(x2.5)(fail)]"), out);
   }

   @Test
   public void missingMethodFailsTheBuild() throws Exception
   {
      String out = callMethods("<property name='test.1.method' value='nope'/>"
         + "<property name='test.1.return' value='1'/>");
      assertTrue(out.contains("BUILD FAILED"), out);
      assertTrue(out.contains("method Calc.nope not found."), out);
   }

   /**
    * Compiles Calc with javac in the build, then calls its methods with the given properties.
    */
   private String callMethods(String properties) throws Exception
   {
      Builds.write(dir, "Calc.java", "public class Calc { public static int add(int a, int b) { return a + b; }"
         + " public String label(String s, double d) { return s + d; } }");
      // The property tasks come before callmethod in the target, so they are set when it reads
      // them.
      Builds.project(dir, "build", "<javac srcdir='${basedir}' destdir='${basedir}' includeantruntime='false'/>"
         + properties + "<callmethod classname='Calc' classpath='${basedir}'"
         + " rowStart='[' rowEnd=']' cellStart='(' cellEnd=')'/>");
      return Builds.run(dir, "build");
   }

   @TempDir
   File dir;
}
