/*
 * Ant condition that reads value as pairs of lines, an actual line followed by an expected: line,
 * and is true only if every pair matches once the text up to the first colon is dropped, trimmed
 * and lowercased.
 */
package com.renleren.labrat;

import java.util.Scanner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.condition.Condition;

public class AsExpectedCondition implements Condition
{
   public void setValue(String s)
   {
      value = s;
   }
   
   public void setTolerance(double t)
   {
      tolerance = t;
   }
   
   public boolean eval() 
   {
      if (value == null)
         throw new BuildException("value attribute is not set");
      
      Scanner in = new Scanner(value);
      while (in.hasNextLine())
      {
         String actual = in.nextLine();
         // An odd line count leaves an actual line without its partner and fails; an empty value
         // has no pairs and passes.
         if (!in.hasNextLine()) return false;
         String expected = in.nextLine();
         if (!getPrefix(expected).equals("expected")) return false;
         if (!match(getSuffix(actual), getSuffix(expected))) return false;
      }      
      return true;
   }

   private static String getPrefix(String s)
   {
      int i = s.indexOf(':');
      if (i == -1) return "";
      else return s.substring(0, i).toLowerCase();
   }

   private static String getSuffix(String s)
   {
      int i = s.indexOf(':');
      if (i == -1) return s.trim().toLowerCase();
      else return s.substring(i + 1).trim().toLowerCase();      
   }

   private boolean match(String s, String t)
   {
      if (s.equals(t)) return true;
      try
      {
         double x = Double.parseDouble(s);
         double y = Double.parseDouble(t);
         // Numbers also match within tolerance: "Area: 3.1415927" against "Expected: 3.14159265"
         // differs by about 2e-8, below the default 1e-6.
         if (Math.abs(x - y) < tolerance) return true;
      }
      catch (NumberFormatException ex)
      {         
      }
      return false;
   }
   
   private String value;
   private double tolerance = 0.000001;
}
