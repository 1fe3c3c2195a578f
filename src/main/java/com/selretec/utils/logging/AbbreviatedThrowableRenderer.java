/*
 * Renders a throwable with log4j's default renderer, then drops each stack-frame line whose frame
 * starts with org.eclipse.jetty, org.apache.cxf or org.apache.ws. Each prefix becomes a negated
 * regex predicate. The constructor combines these into a single filter that doRender applies to
 * the rendered lines, and getFilter also exposes it.
 */
package com.selretec.utils.logging;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.DefaultThrowableRenderer;
import org.apache.log4j.spi.ThrowableRenderer;

/**
 * ThrowableRenderer that strips out stack trace entries from selected packages
 * when displaying stack traces.
 *
 */
public class AbbreviatedThrowableRenderer implements ThrowableRenderer {

    private ThrowableRenderer log4jRenderer = new DefaultThrowableRenderer();
    private Predicate<String> filter;

    public AbbreviatedThrowableRenderer() {

        List<Predicate<CharSequence>> filters = Lists.newArrayList();

        filters.add(filterOutPackage("org.eclipse.jetty"));
        filters.add(filterOutPackage("org.apache.cxf"));
        filters.add(filterOutPackage("org.apache.ws"));
        // The combined predicate keeps a line only when every negated filter passes, meaning the
        // line matches none of the three prefixes.
        this.filter = Predicates.and(filters);
    }

    @Override
    public String[] doRender(Throwable throwable) {

        List<String> lines = Arrays.asList(log4jRenderer.doRender(throwable));
        // The exception header and any "Caused by" lines have no leading "at", so they always pass
        // and stay in the output.
        return Iterables.toArray(Iterables.filter(lines, filter), String.class);
    }

    /**
     * Create a regex predicate that filters out all lines that have a '  at partialPackageName'.
     */
    Predicate<CharSequence> filterOutPackage(String patternString) {

        // Pattern.quote makes the dots literal, and ^ without MULTILINE anchors to the line start.
        // "\tat org.apache.cxf.Bus.run(...)" is dropped, but a message that only mentions that
        // package elsewhere is kept.
        Pattern pattern = Pattern.compile("^\\s*at\\s+" + Pattern.quote(patternString));
        return Predicates.not(Predicates.contains(pattern));
    }

    public Predicate<String> getFilter() {

        return filter;
    }
}
