package home.automation.hue.behaviour;

public class DefaultButtonConfig extends ButtonConfig
{

	public DefaultButtonConfig(final String name, final String identifier, final String path)
	{
		super(name, identifier, path);
		// Replaces the base default "16". setCode can still change it afterwards.
		code = "20";
	}
}
