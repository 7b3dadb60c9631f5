package com.ralvavan.dp.reader.util;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.locations.Location2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lookup helpers over a document's sections. Every finder returns null instead of throwing when
 * the list is null or nothing matches.
 */
public class SectionFinder
{
    /**
     * Find the first section matching a reader type
     * @param sections list of sections
     * @param type the reader type
     * @return the matching section, or null
     */
    public static PageMetadata findByType(List<PageMetadata> sections, Constants.ReaderType type)
    {
        if (sections != null)
        {
            for (PageMetadata section : sections)
            {
                // A section is skipped when its title is null. Otherwise it matches when
                // ReaderType.containsName accepts the title for this type.
                if (section.getTitle() != null && Constants.ReaderType.containsName(section.getTitle(), type))
                {
                    return section;
                }
            }
        }

        return null;
    }

    /**
     * Find a section by name
     * @param sections list of sections
     * @param name the section name
     * @return the matching section, or null
     */
    public static PageMetadata findByName(List<PageMetadata> sections, String name)
    {
        if (sections != null)
        {
            for (PageMetadata section : sections)
            {
                // Sections are matched by their author field, not their title. A null name never
                // matches.
                if (section.getAuthor() != null && section.getAuthor().equals(name))
                {
                    return section;
                }
            }
        }

        return null;
    }

    /**
     * Find default section
     * @param sections list of sections
     * @return first fixed-layout section if found, first section otherwise
     */
    public static PageMetadata findDefault(List<PageMetadata> sections)
    {
        PageMetadata defaultSection = null;
        if (sections != null)
        {
            for (PageMetadata section : sections)
            {
                if (section.isFixedLayout())
                {
                    return section;
                }
            }
        }

        // Reached only when no section is fixed layout. An empty list gives null.
        if (defaultSection == null && sections != null && sections.size() > 0)
        {
            defaultSection = sections.get(0);
        }
        return defaultSection;
    }

    public static Location2 findFirstChild(List<PageMetadata> pageMetadatas, PageMetadata current, Location2 location, Constants.ReaderType type)
    {
        PageMetadata target = findByType(pageMetadatas, type);

        if (target != null && current != null)
        {
            // The scene locations of current are keyed by the target's author. Each one maps a
            // location in current to its child locations in target, and only the first child is
            // returned.
            Map<Location2, List<Location2>> sceneLocations = current.getSceneLocationsFor(target.getAuthor());
            if (sceneLocations != null)
            {
                List<Location2> children = sceneLocations.get(location);
                if (children != null && !children.isEmpty())
                {
                    return children.get(0);
                }
            }
        }
        return null;
    }

    public static Location2 findParentLocation(PageMetadata pageMetadata, Location2 location)
    {
        if (pageMetadata != null && !pageMetadata.getSceneLocations().isEmpty())
        {
            // An empty getSceneLocations gives null. The map under its first key is searched, and
            // the first parent whose children contain location is returned.
            Map<Location2, List<Location2>> map = pageMetadata.getSceneLocations().get(pageMetadata.getSceneLocations().keySet().iterator().next());

            if (map != null)
            {
                for (Map.Entry<Location2, List<Location2>> location2ListEntry : map.entrySet())
                {
                    if (location2ListEntry.getValue().contains(location))
                    {
                        return location2ListEntry.getKey();
                    }
                }
            }
        }

        return null;
    }

    public static boolean hasReflowNextgen(List<PageMetadata> sections)
    {
        // True only when some section's title matches ReaderTypeReflowNextgen.
        return sections != null && !sections.isEmpty() && findByType(sections, Constants.ReaderType.ReaderTypeReflowNextgen) != null;
    }
}
