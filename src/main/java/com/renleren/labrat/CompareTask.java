/*
 * Ant task that tokenizes two files the same way, trims each token list with discard and keep,
 * pads the shorter list with empty strings and compares the lists position by position. Every pair
 * is logged as pass or fail, and only after all are logged does a failed pair make the task throw.
 */
package com.renleren.labrat;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CompareTask extends Task
{
   public void execute() throws BuildException
   {
      List<String> list1 = null;
      List<String> list2 = null;
      try
      {
         list1 = select(getTokens(file1));
         list2 = select(getTokens(file2));
      }
      catch (FileNotFoundException ex)
      {
         BuildException exception = new BuildException();
         exception.initCause(ex);
         throw exception;
      }

      while (list1.size() < list2.size()) list1.add("");
      while (list2.size() < list1.size()) list2.add("");     
      
      // Because of the padding, extra tokens in either file are compared against empty strings.
      boolean pass = true;
      for (int i = 0; i < list1.size(); i++)
      {
         String s = list1.get(i);
         String t = list2.get(i);
         boolean itemPass = compare(s, t);
         log((itemPass ? "pass" : "fail") + "; Actual: " + s);
         log("    Expected: " + t);
         pass &= itemPass;
      }
      
      if (!pass) throw new BuildException();
   }
   
   public List<String> getTokens(String filename) throws FileNotFoundException
   {
      List<String> result = new ArrayList<String>();
      FileReader file = new FileReader(filename);
      Scanner in = new Scanner(file);
      
      // token selects the mode: line and word use Scanner's own splitting, number uses the pattern
      // below, and any other value is itself the pattern to find.
      if (token.equals("line"))
      {
         while (in.hasNextLine()) result.add(in.nextLine());
         in.close();
         return result;
      }
      else if (token.equals("word"))
      {
         while (in.hasNext()) result.add(in.next());
         in.close();
         return result;
      }
      
      String regex = token;
      // Optional sign, at least one digit, optional decimal part and exponent, so 1e5 and -2.50
      // are single tokens while .5 is read as 5.
      if (token.equals("number")) 
         regex = "[-+]?[0-9]+\\.?[0-9]*([eE][-+]?[0-9]+)?";  

      String next;
      // A horizon of 0 lets the search run to the end of the input.
      while ((next = in.findWithinHorizon(regex, 0)) != null) 
         result.add(next);

      in.close();
      return result;
   }
   
   /**
    * Drops the first discard tokens and, when keep is above 0, all but the first keep of the rest.
    */
   private List<String> select(List<String> tokens)
   {
      // With discard 2, keep 3 and ten tokens, from is 2 and to is 5, keeping the third to fifth
      // tokens; a discard past the end yields an empty list.
      int from = Math.min(discard, tokens.size());
      int to = keep > 0 ? Math.min(from + keep, tokens.size()) : tokens.size();
      return new ArrayList<String>(tokens.subList(from, to));
   }

   public boolean compare(String s, String t)
   {
      if (token.equals("number"))
      {
         try
         {
            double x = Double.parseDouble(s);
            double y = Double.parseDouble(t);
            // In number mode the difference may equal the tolerance, and a token that does not
            // parse fails.
            return Math.abs(x - y) <= tolerance;
         }
         catch (NumberFormatException ex)
         {            
            return false;
         }
      }
      // Otherwise the pieces between ignoreRegex matches must agree in count and text,
      // case-insensitively by default: "Total: 5" matches "total; 5", but "a, b" splits into three
      // pieces and "a b" into two.
      String[] s2 = s.split(ignoreRegex);
      String[] t2 = t.split(ignoreRegex);
      if (s2.length != t2.length) return false;
      for (int i = 0; i < s2.length; i++)
      {
         if (ignoreCase)
         {
            if (!s2[i].equalsIgnoreCase(t2[i])) return false;
         }
         else
         {
            if (!s2[i].equals(t2[i])) return false;
         }
      }
      return true;
   }   
   
   public void setDiscard(int n)
   {
      this.discard = n;
   }
   
   public void setFile1(String filename)
   {
      this.file1 = filename;
   }

   public void setFile2(String filename)
   {
      this.file2 = filename;
   }

   public void setIgnoreCase(boolean b)
   {
      this.ignoreCase = b;
   }   
   
   public void setIgnoreRegex(String s)
   {
      this.ignoreRegex = s;
   }   

   public void setKeep(int n)
   {
      this.keep = n;
   }

   public void setToken(String pattern)
   {
      this.token = pattern;
   }

   public void setTolerance(double t)
   {
      tolerance = t;
   }
   
   private String file1;
   private String file2;
   private String token = "line";
   private int discard = 0;
   private int keep = 0;
   private double tolerance = 0.000000000001;
   private String ignoreRegex = "\\W";
   private boolean ignoreCase = true;
}
