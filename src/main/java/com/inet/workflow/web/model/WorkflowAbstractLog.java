/*
 * Gives workflow log subclasses one helper that records entries through AbstractLogBase.
 */
package com.inet.workflow.web.model;

import com.inet.xportal.web.log.AbstractLogBase;
import com.inet.xportal.web.model.RecordLogModel;

public abstract class WorkflowAbstractLog extends AbstractLogBase {
  /**
   * Every call uses the same fixed key; category, action and detail pass straight through.
   */
  protected RecordLogModel log( String category, String action, String detail ) {
    return recordData( "ICLOUD_WORKFLOW_INETSOLUTIONS", category, action, detail );
  }
}
