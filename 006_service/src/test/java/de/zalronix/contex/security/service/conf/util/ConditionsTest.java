/*
 * Checks two conditions on small nested configuration classes: ConditionalOnExpression with
 * placeholders and SpEL, and ConditionalOnImportResource, whose class is kept only when the file
 * it imports exists. Each case builds a fresh context from one or two classes, with properties put
 * first in the environment, then checks which beans exist or what the start throws.
 */
package de.zalronix.contex.security.service.conf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.env.PropertiesPropertySource;

/**
 * OnExpressionCondition and OnImportResourceCondition on configuration classes.
 */
public class ConditionsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * With no flag set, the default makes this "false == true", which is false, so flagged is not
	 * defined.
	 */
	@ConditionalOnExpression("${flag:false} == true")
	public static class OnFlag {
		@Bean
		public String flagged() {
			return "flag";
		}
	}

	/**
	 * The placeholder is resolved first, then SpEL runs: with mode=keystore it reads
	 * 'keystore'.equals('keystore'), which is true.
	 */
	@ConditionalOnExpression("#{'${mode:random}'.equals('keystore')}")
	public static class OnMode {
		@Bean
		public String keystore() {
			return "keystore";
		}
	}

	/**
	 * This evaluates to the string 'random', not a Boolean, and the test expects
	 * ClassCastException at start.
	 */
	@ConditionalOnExpression("'${mode:random}'")
	public static class NotBoolean {
	}

	/**
	 * ${dir} is the test's temp folder, where extra.xml exists only in the second context.
	 */
	@ConditionalOnImportResource
	@ImportResource("file:${dir}/extra.xml")
	public static class OnResource {
		@Bean
		public String imported() {
			return "imported";
		}
	}

	@ConditionalOnImportResource
	public static class WithoutResource {
	}

	@Test
	public void expressionsDecideAfterPlaceholdersAreResolved() {
		try (AnnotationConfigApplicationContext context = context(OnFlag.class, OnMode.class)) {
			assertFalse(context.containsBean("flagged"));
			assertFalse(context.containsBean("keystore"));
		}
		try (AnnotationConfigApplicationContext context = context(OnFlag.class, OnMode.class, "flag", "true", "mode",
				"keystore")) {
			assertTrue(context.containsBean("flagged"));
			assertTrue(context.containsBean("keystore"));
		}
		try {
			context(NotBoolean.class).close();
			fail();
		} catch (ClassCastException e) {
			// a String is no Boolean
		}
	}

	@Test
	public void importResourceConditionNeedsEveryResource() throws Exception {
		String dir = temp.getRoot().getPath();
		// The temp folder is still empty, so the missing extra.xml drops the class and its bean
		// without failing the start.
		try (AnnotationConfigApplicationContext context = context(OnResource.class, null, "dir", dir)) {
			assertFalse(context.containsBean("imported"));
		}
		// The copied rolemapping.xml, read relative to the working directory, defines roleMap;
		// finding it proves the XML import was applied and not only the @Bean method.
		Files.copy(new File("conf/login-service/rolemapping.xml").toPath(), new File(dir, "extra.xml").toPath());
		try (AnnotationConfigApplicationContext context = context(OnResource.class, null, "dir", dir)) {
			assertEquals("imported", context.getBean("imported"));
			assertTrue(context.containsBean("roleMap"));
		}
		try {
			context(WithoutResource.class).close();
			fail();
		} catch (RuntimeException e) {
			assertEquals("Invalid condition!", e.getMessage());
		}
	}

	private static AnnotationConfigApplicationContext context(Class<?> first, Class<?> second, String... settings) {
		Properties properties = new Properties();
		// Settings come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < settings.length; i += 2) {
			properties.setProperty(settings[i], settings[i + 1]);
		}
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("test", properties));
		context.register(first);
		// A null second class lets the same helper build one-class contexts.
		if (second != null) {
			context.register(second);
		}
		context.refresh();
		return context;
	}

	private static AnnotationConfigApplicationContext context(Class<?> only) {
		return context(only, null);
	}
}
