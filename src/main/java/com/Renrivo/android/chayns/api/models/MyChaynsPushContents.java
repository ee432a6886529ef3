/*
 * Pairs an enabled flag with a nested Location record. setSiteId and setLocationId create the
 * Location on first use. Most getters read straight through it, so a Location must exist before
 * they are called.
 */
package com.Renrivo.android.chayns.api.models;

public class MyChaynsPushContents
{
	private Location	location;
	private boolean		enabled;

	public void setEnabled( boolean _enabled )
	{
		this.enabled = _enabled;
	}

	public void setSiteId( String siteId )
	{
		if ( this.location == null )
		{
			this.location = new Location();
		}
		this.location.siteId = siteId;
	}

	public void setLocationId( int locationId )
	{
		if ( this.location == null )
		{
			this.location = new Location();
		}
		this.location.locationId = locationId;
	}

	/**
	 * Any placeholder made when location is null is replaced at once by _location, so passing null
	 * leaves location null.
	 */
	public void setLocation( Location _location )
	{
		if ( this.location == null )
		{
			this.location = new Location();
		}
		this.location = _location;
	}

	public String getIconUrl()
	{
		// Returns null instead of failing when either the location or its icon is missing.
		return this.location != null && this.location.icon != null ? this.location.icon.url : null;
	}

	/**
	 * Without a Location this line throws NullPointerException; the same holds for the other
	 * getters that read through location.
	 */
	public String getColor()
	{
		return this.location.color;
	}

	public int getColorMode()
	{
		return this.location.colorMode;
	}

	public String getName()
	{
		return this.location.name;
	}

	public boolean getEnabled()
	{
		return this.enabled;
	}

	public int getLocationId()
	{
		return this.location.locationId;
	}

	public Location getLocation()
	{
		return this.location;
	}

	public String getSiteId()
	{
		return this.location.siteId;
	}

	/**
	 * Of these fields, code in this class assigns only siteId and locationId, through the outer
	 * setters.
	 */
	public class Location
	{
		private SiteIcon	icon;
		private int	locationId;
		private int	colorMode;
		private String color;
		private String name;
		private String siteId;

		class SiteIcon
		{
			private String	url;
			private int		width;
			private int	height;
			private int	timestamp;

			public SiteIcon()
			{
			}
		}
	}
}
