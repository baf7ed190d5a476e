/*
 * Checks the file-chooser filters against sample file names. The audio filters accept several
 * spellings of their extension, including upper-case ones, and the WAV filter also accepts a
 * directory. The template filter matches its extension only in lower case, and the backup filter
 * rejects other extensions and a null file.
 */
package com.dalralix.dds2.greed.gui.component.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.gui.component.file.filter.AIFFFileFilter;
import com.dalralix.dds2.greed.gui.component.file.filter.AUFileFilter;
import com.dalralix.dds2.greed.gui.component.file.filter.TemplateFileFilter;
import com.dalralix.dds2.greed.gui.component.file.filter.WAVFileFilter;
import com.dalralix.dds2.greed.gui.component.file.filter.WorkspaceBackupFileFilter;
import com.dalralix.dds2.greed.gui.component.file.filter.XMLFileFilter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFiltersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filtersAcceptTheirExtensionsAndFolders() throws Exception {
        // A File for a path that does not exist is never a directory, so a real one is made in the
        // temporary folder. Its dotted name shows it is accepted as a folder, not by an extension.
        File folderEntry = folder.newFolder("sounds.d");
        assertTrue(new AIFFFileFilter().accept(new File("alarm.AIFC")));
        assertTrue(new AIFFFileFilter().accept(new File("alarm.aif")));
        assertFalse(new AIFFFileFilter().accept(new File("alarm.wav")));
        assertTrue(new AUFileFilter().accept(new File("bell.snd")));
        assertTrue(new WAVFileFilter().accept(new File("bell.wave")));
        // A bare name equal to the extension, with no dot before it, is rejected.
        assertFalse(new WAVFileFilter().accept(new File("wav")));
        assertTrue(new WAVFileFilter().accept(folderEntry));

        assertTrue(new TemplateFileFilter("templates").accept(new File("chart.tmpl")));
        // Unlike the AIFF filter above, this one rejects the upper-case spelling.
        assertFalse(new TemplateFileFilter("templates").accept(new File("chart.TMPL")));
        assertTrue(new XMLFileFilter("workspaces").accept(new File("ws.xml")));
        assertTrue(new WorkspaceBackupFileFilter().accept(new File("ws.backup")));
        assertFalse(new WorkspaceBackupFileFilter().accept(new File("ws.xml")));
        // Null input gives false rather than an exception.
        assertFalse(new WorkspaceBackupFileFilter().accept(null));
    }
}
