/*
 * Map from Language to text, holding one string per language, with no members of its own.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;

import java.util.HashMap;

public class MlString extends HashMap<Language, String>{

	private static final long serialVersionUID = 1L;

}
