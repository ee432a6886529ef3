package com.Renrivo.android.chayns.api;

public final class R
{
	public static final class string
	{

		public static final int api_version = 2131231327;
		public static final int chayns_api_URL;
		public static final int chayns_api_URL_DEBUG;
		public static final int com_tobit_android_chayns_api_SITEID1 = 2131231344;
		public static final int com_tobit_android_chayns_api_SITEID2 = 2131231345;
		public static final int meta_data_API_VERSION = 2131231357;
		public static final int meta_data_LOCATIONID = 2131231358;

		static
		{
			chayns_api_URL = 2131231337;
			chayns_api_URL_DEBUG = 2131231338;
		}

		public string()
		{
		}
	}

}
