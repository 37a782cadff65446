/*
 * Holds a tap sensor's id, unique id and name together with a button event code, which starts as
 * "16" and can be changed by setCode or by a subclass.
 */
package home.automation.hue.behaviour;

public class ButtonConfig
{
	private String tapId;
	private String uniqueId;
	private String tapName;
	protected String code = "16";

	public ButtonConfig(final String tapId, final String uniqueId, final String tapName)
	{
		super();
		this.tapId = tapId;
		this.uniqueId = uniqueId;
		this.tapName = tapName;
	}

	public String getTapId()
	{
		return tapId;
	}

	public void setCode(final String code)
	{
		this.code = code;
	}

	public String getTapName()
	{
		return tapName;
	}

	public String getCode()
	{
		return code;
	}
}
