/*
 * Holds the current profile, all saved profiles and a modified flag.
 */
package com.gallador.caresnet.travel.data;

import java.util.ArrayList;

public class PBCProfileManager {
	public boolean _modified;
	public PBCProfile _currentProfile;
	public ArrayList<PBCProfile> _profiles;
}
