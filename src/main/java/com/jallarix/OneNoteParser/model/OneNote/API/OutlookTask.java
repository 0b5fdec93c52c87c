/*
 * Maps an OutlookTask element, attached to OE and PageObjectTagable, holding task dates,
 * completion and disabled flags and a task identifier, all of them optional.
 */
package com.jallarix.OneNoteParser.model.OneNote.API;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

import unnamed.ElementGuid;

/**
 * Outlook Tasks
 */
@Root(strict = false, name = "OutlookTask")
@Default
public class OutlookTask
{
	@Attribute(required = false) public Date startDate;
	@Attribute(required = false) public Date dueDate;
	@Attribute(required = false) public Date completionDate;
	@Attribute(required = false) public Date creationDate;
	/**
	 * completed and disabled keep their static defaults when absent, while the Date fields simply
	 * stay null.
	 */
	@Attribute(required = false) public boolean completed = completed_DefaultValue;
	@Attribute(required = false) public boolean disabled	= disabled_DefaultValue;
	@Attribute(required = false) public String guidTask;
	
	
	//============== Our parser attributes ==============
	@Transient public ElementGuid eguid;
	
	public static boolean completed_DefaultValue = false;
	public static boolean disabled_DefaultValue = false;
}
