package com.renleren.labrat;

import java.util.Map;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;

/**
 * This listener collects the results of the checks in a build: whether each check passed, its
 * points and the messages that its tasks logged.
 */
public class Report implements BuildListener
{
   public void buildStarted(BuildEvent event)
   {
   }

   public void buildFinished(BuildEvent event)
   {
      // This goes after the check lines, so a failonerror check's entry comes before it.
      if (event.getException() != null)
         text.append("Build failed: ").append(event.getException().getMessage()).append('\n');
   }

   public void targetStarted(BuildEvent event)
   {
   }

   public void targetFinished(BuildEvent event)
   {
   }

   public void taskStarted(BuildEvent event)
   {
      // Each check gets a fresh buffer; while messages is null, as it is outside a check, logged
      // messages are dropped.
      if (isCheck(event)) messages = new StringBuilder();
   }

   /**
    * A check failed when its wrapper holds the "ex" attribute, or when it rethrew the failure.
    */
   public void taskFinished(BuildEvent event)
   {
      if (!isCheck(event)) return;
      Map<String, Object> attributes = event.getTask().getRuntimeConfigurableWrapper().getAttributeMap();
      Throwable ex = (Throwable) attributes.get("ex");
      if (ex == null) ex = event.getException();
      // A pass adds score and a fail subtracts penalty; a missing attribute counts 0. For example,
      // score='3' penalty='1' that fails gives -1.
      int points = ex == null ? getPoints(event, attributes.get("score")) : -getPoints(event, attributes.get("penalty"));
      score += points;
      checks++;
      text.append(checks).append(". ").append(ex == null ? "pass" : "fail");
      if (ex != null && ex.getMessage() != null) text.append(": ").append(ex.getMessage());
      text.append(" (").append(points).append(")\n").append(messages);
      // Cleared so messages logged after this check do not go into the next entry.
      messages = null;
   }

   /**
    * Messages at info level or more urgent belong to the check that is running.
    */
   public void messageLogged(BuildEvent event)
   {
      // Lower priority numbers are more urgent, so verbose and debug messages are left out.
      if (messages != null && event.getPriority() <= Project.MSG_INFO)
         messages.append("   ").append(event.getMessage()).append('\n');
   }

   public int getScore()
   {
      return score;
   }

   public String toString()
   {
      return text + "Score: " + score + "\n";
   }

   private static int getPoints(BuildEvent event, Object value)
   {
      if (value == null) return 0;
      // Property references resolve first, so penalty='${p}' with p=4 gives 4. A value that is not
      // an integer throws NumberFormatException.
      return Integer.parseInt(event.getProject().replaceProperties("" + value));
   }

   /**
    * The build file's taskdef chooses the name, so a check is told by its task definition.
    */
   private static boolean isCheck(BuildEvent event)
   {
      return event.getProject().getTaskDefinitions().get(event.getTask().getTaskName()) == Check.class;
   }

   private StringBuilder text = new StringBuilder();
   private StringBuilder messages;
   private int checks;
   private int score;
}
