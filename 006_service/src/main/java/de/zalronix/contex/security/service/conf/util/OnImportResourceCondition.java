/*
 * Checks that every location listed in the @ImportResource annotations on the annotated element
 * exists, so that element is skipped when any of them is missing. Locations are collected from all
 * annotation instances. Each one has its environment placeholders resolved and is looked up
 * through the context's resource loader, or through a default loader. The first missing location
 * is logged at info level and ends the check with false.
 */
package de.zalronix.contex.security.service.conf.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.Assert;
import org.springframework.util.MultiValueMap;

/**
 * {@link Condition} that checks if one or more {@link ImportResource} exists.
 *
 */
public class OnImportResourceCondition implements Condition
{

	private static final Logger LOGGER = LoggerFactory.getLogger(OnImportResourceCondition.class);

	/**
	 * Fallback loader for contexts that provide none.
	 */
	private ResourceLoader defaultResourceLoader = new DefaultResourceLoader();


	@Override
	public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata)
	{
		// Holds one entry per @ImportResource found; it is null when none is present, which makes
		// the method throw below.
		MultiValueMap<String, Object> importResourceAttributes =
				metadata.getAllAnnotationAttributes(ImportResource.class.getName(), true);

		if (importResourceAttributes != null)
		{
			ResourceLoader loader =
					context.getResourceLoader() == null ? defaultResourceLoader : context.getResourceLoader();

			List<String> locations = new ArrayList<>();
			collectValues(locations, importResourceAttributes.get("value"));

			// If the annotations list no locations, this fails with an IllegalArgumentException.
			Assert.isTrue(
					locations.size() > 0,
					"@ImportResource annotation must be present on @ConditionalOnImportResource annotated class");

			for (String location : locations)
			{
				String resolvedLocation = context.getEnvironment().resolvePlaceholders(location);
				LOGGER.debug("Checking resource [{}]", resolvedLocation);

				if (!loader.getResource(resolvedLocation).exists())
				{
					LOGGER.info("Resource [{}] not found", resolvedLocation);
					return false;
				}
			}
			return true;
		}
		else
		{
			throw new RuntimeException("Invalid condition!");
		}
	}

	/**
	 * Flattens each annotation's array of locations into one list, so [["a.xml"], ["b.xml",
	 * "c.xml"]] gives [a.xml, b.xml, c.xml].
	 */
	private void collectValues(final List<String> names, final List<Object> values)
	{
		for (Object value : values)
		{
			for (Object item : (Object[]) value)
			{
				names.add((String)item);
			}
		}
	}
}
