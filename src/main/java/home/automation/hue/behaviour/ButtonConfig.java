package home.automation.hue.behaviour;

public class ButtonConfig
{
	private String name;
	private String identifier;
	private String path;
	/**
	 * Defaults to "16". Subclasses may replace it in their constructor, or it can be changed
	 * through setCode.
	 */
	protected String code = "16";

	public ButtonConfig(final String name, final String identifier, final String path)
	{
		super();
		this.name = name;
		this.identifier = identifier;
		this.path = path;
	}

	public String getName()
	{
		return name;
	}

	public void setCode(final String code)
	{
		this.code = code;
	}

	public String getPath()
	{
		return path;
	}

	public String getCode()
	{
		return code;
	}
}
