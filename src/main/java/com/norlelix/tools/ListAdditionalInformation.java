/*
 * Typed list of AdditionalInformation items that can also be handed out as a plain array.
 */
package com.norlelix.tools;

import java.util.ArrayList;

public class ListAdditionalInformation extends ArrayList<AdditionalInformation>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @brief Set element as array
	 **/
	public AdditionalInformation [] getTabAddInfo()
	{
		return this.toArray (new AdditionalInformation[this.size()]);
	}
}
