/*
 * Wraps the asexpected condition in condition tasks, then reads from one echo line which
 * properties were set.
 */
package com.renleren.labrat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AsExpectedConditionTest
{
   @Test
   public void setsThePropertyOnlyForMatchingPairs() throws Exception
   {
      // Ant leaves an unset property written as ${name}, so only a and b should resolve. a differs
      // only in case, and b is within the 0.1 tolerance slipped in through the quoted value. c
      // differs, d has one line, and e's second label is not expected.
      Builds.project(dir, "build", condition("a", "Answer: Hello&#10;Expected: hello")
         + condition("b", "x: 1.0&#10;expected: 1.05' tolerance='0.1")
         + condition("c", "x: 2&#10;expected: 3")
         + condition("d", "x: 2")
         + condition("e", "x: 2&#10;wanted: 2")
         + "<echo message='[${a}][${b}][${c}][${d}][${e}]'/>");
      String out = Builds.run(dir, "build");
      assertTrue(out.contains("[true][true][${c}][${d}][${e}]"), out);
   }

   @Test
   public void missingValueFailsTheBuild() throws Exception
   {
      Builds.project(dir, "build", "<condition property='a'><asexpected/></condition>");
      String out = Builds.run(dir, "build");
      assertTrue(out.contains("value attribute is not set"), out);
   }

   private static String condition(String property, String value)
   {
      return "<condition property='" + property + "'><asexpected value='" + value + "'/></condition>";
   }

   @TempDir
   File dir;
}
