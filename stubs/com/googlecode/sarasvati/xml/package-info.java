/**
 * Stand-in for the workflow engine library's JAXB binding of the process-definition XML format.
 * Fields are bound; elements are qualified with the process-definition namespace, attributes are not.
 */
@XmlSchema(namespace = "http://sarasvati.googlecode.com/ProcessDefinition", elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.FIELD)
package com.googlecode.sarasvati.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
