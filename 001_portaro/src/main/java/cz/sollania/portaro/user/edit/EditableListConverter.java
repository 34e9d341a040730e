package cz.sollania.portaro.user.edit;

/**
 * Converts the editable lists of user editation requests into the lists of user editation
 * commands.
 */
public class EditableListConverter {
}
