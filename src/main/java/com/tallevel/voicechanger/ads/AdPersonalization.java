package com.tallevel.voicechanger.ads;

/** Personalization mode */
public enum AdPersonalization {
	//Full personalization
	PERSONALIZED,
	//Serve ads not personalized
	NOT_PERSONALZIED,
	//Serve ads designed for families
	DESIGNED_FOR_FAMILIES,
	//Don't serve ads at all
	DISABLED
}
