/*
 * Handles file drops on the client form and accepts them only while the form is not loading. Among
 * the dropped files, the first workspace XML or workspace backup file is processed alone. XML
 * files that are not workspace files are reported with a beep and an error notification and taken
 * out of the list. If no workspace file is found, every remaining file is handed to
 * FileDDImportManager one by one.
 */
package com.dalralix.dds2.greed.gui.helpers.ddimport;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Class that receives in "paste data" methods and actually performs the drop operation.
 * This class handles .XML files import on the ClientForm (all components except ChartPanel) including .DWS files etc.
 */
public class ClientFormTransferHandler extends TransferHandler {

    private static final long serialVersionUID = -408353451477593441L;

    @Override
    public boolean canImport(TransferSupport supp) {
        if (!supp.isDrop()) {
            return false;
        }
        // Only a file list is accepted; paste and other flavors are refused.
        boolean supported = supp.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
        if (!supported) {
            return false;
        }
        ClientForm clientForm = (ClientForm)GreedContext.get("clientGui");
        // The client form comes from GreedContext, and drops are refused while it is still
        // loading.
        if (clientForm.isLoadingInProgress()) {
            return false;
        }
        // The drop action is set to COPY whatever action the user chose.
        supp.setDropAction(COPY);
        return supported;
    }
    
    @Override
    public boolean importData(TransferSupport supp) {    
        if (!canImport(supp)) {
            return false;
        }
        Transferable t = supp.getTransferable();
        try {
            Object data = t.getTransferData(DataFlavor.javaFileListFlavor);
            if (data == null) {
                return false;
            }
            List<File> fileListOriginal = (List<File>) data;
            // Works on a copy, because rejected XML files are removed below and the list from the
            // transferable is left as it was.
            final List<File> fileList = new ArrayList<File>();
            fileList.addAll(fileListOriginal);
            FileDDImportManager manager = FileDDImportManager.getInstance();
            List<File> fakeXMLList = new ArrayList<File>();
            File firstXML = null;
            // The scan stops at the first workspace XML or backup file, so files after it are not
            // checked. For example, with bad.xml, ws.xml and a.txt, bad.xml is reported, ws.xml is
            // processed alone, and a.txt is ignored.
            for (File f : fileList) {
                if (FileDDImportManager.isXML(f)) {
                    boolean isWorkspaceXML = manager.isWorkspaceXMLFile(f);
                    if (!isWorkspaceXML) {
                        Toolkit.getDefaultToolkit().beep();
                        NotificationUtils.getInstance().postErrorMessage(f.getName() + " " +
                                LocalizationManager.getText("is.empty.or.invalid.format"));
                        fakeXMLList.add(f);
                    }
                    else {
                        firstXML = f;
                        break;
                    }
                } else if (manager.isWorkspaceBackupFile(f)) {
                    firstXML = f;
                    break;
                }
            }
            for (File f : fakeXMLList) {
                fileList.remove(f);
            }
            
            // A workspace file is imported on its own, and the other dropped files are ignored.
            if (firstXML != null) {
                manager.processFile(firstXML);
                return true;
            }
            
            // With no workspace file, every file left after removing invalid XML is passed on,
            // including non-XML files, and the manager decides how to treat each one.
            for (File file : fileList) {
                manager.processFile(file);
            }
            return true;
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
