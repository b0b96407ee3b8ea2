/*
 * Fills the EditBox stored under "text:textFieldName" with "Text"; a null map or any other entry
 * changes nothing.
 */
package net.veldavia.dndsheets.procedures;

import java.util.HashMap;

import net.minecraft.client.gui.components.EditBox;

public class TestProcedure {
	public static void execute(HashMap guistate) {
		if (guistate != null && guistate.get("text:textFieldName") instanceof EditBox textField) {
			textField.setValue("Text");
		}
	}
}
