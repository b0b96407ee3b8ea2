/*
 * An empty class with no fields, methods or registrations.
 */
package net.veldavia.dndsheets.init;

public class DndsheetsModScreens {
	
}
