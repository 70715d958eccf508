/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.beltedex.custom.toolmanage;

public class XmlManage {
}
