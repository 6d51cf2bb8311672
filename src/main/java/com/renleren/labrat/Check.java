package com.renleren.labrat;

import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

/**
 * This task contains a set of tasks and runs them in order. Unless failonerror
 * is set, a failure is recorded as the "ex" attribute instead of being rethrown.
 */
public class Check extends Task implements TaskContainer
{
   public Check()
   {
      tasks = new ArrayList<Task>();
   }

   public void addTask(Task task)
   {
      tasks.add(task);
   }

   public void execute() throws BuildException
   {
      // Cleared first so that a failure from an earlier run is not kept.
      ex = null;
      try
      {
         // Tasks run in the order they were added; the first failure skips the rest.
         for (Task task : tasks)
            task.perform();
      }
      catch (BuildException e)
      {
         // Without failonerror the failure is stored as the "ex" attribute on the wrapper and the
         // build goes on.
         ex = e;
         if (failonerror)
            throw e;
         else
            getWrapper().setAttribute("ex", e);
      }
   }

   public void setScore(int score)
   {
      this.score = score;
   }

   public void setPenalty(int penalty)
   {
      this.penalty = penalty;
   }

   public void setFailonerror(boolean failonerror)
   {
      this.failonerror = failonerror;
   }

   private ArrayList<Task> tasks;
   private int score;
   private int penalty;
   private boolean failonerror;
   private BuildException ex;
}
