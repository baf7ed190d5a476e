/*
 * Builds a runnable bean for a connector source file. Each strategy parameter read from the
 * connector properties becomes a ParameterLocal, and all of them go into one preset that is
 * installed as both the only preset and the active one. The bean is named after the file with its
 * extension cut off, and the compiled pack is loaded from the path getBinaryFilePath returns. A
 * pack load failure is only logged and does not stop construction.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.mq4;

import com.dalralix.api.IStrategy;
import com.dalralix.converter.properties.ConnectorProperties;
import com.dalralix.converter.properties.IConnectorParam;
import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableBean;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorBean extends JFRunnableBean<IStrategy, ConnectorPreset> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectorBean.class);
    private static final String connectorPresetID = "ConnectorPresetId";
    private static final String connectorParamIDPrefix = "connectorParam";

    public ConnectorBean(ConnectorProperties connectorProperties, File mqlFile) {

        List<ParameterLocal> params = new ArrayList<>();
        int paramIndex = 0;
        for (IConnectorParam entry : connectorProperties.getStrategyParams()) {
            // Ids follow list position, so the third parameter gets "connectorParam2". Each
            // value's runtime class becomes the parameter type, so every value must be non-null.
            params.add(new ParameterLocal(connectorPresetID, connectorParamIDPrefix + paramIndex++, entry.getName(), "",
                true, false, 0.1, entry.getValue().getClass(), entry.getValue(), false, entry.getFileChooserType()));
        }

        ConnectorPreset preset = new ConnectorPreset(connectorPresetID, ConnectorPresetProperties.DEFAULT_PRESET_NAME, params);

        setPresets(new ArrayList<ConnectorPreset>() {
            {
                add(preset);
            }
        });
        setActivePreset(preset);

        String name = mqlFile.getName();
        // Only the text after the last dot is removed, so "my.robot.mq4" becomes "my.robot". The
        // file name must contain a dot, because lastIndexOf returns -1 otherwise and substring
        // rejects it.
        this.setName(name.substring(0, name.lastIndexOf('.')));
        setSourceFile(mqlFile);
        File binnaryFile = new File(getBinaryFilePath());
        setBinaryFile(binnaryFile);
        try {
            setPack(JFXPack.loadFromPack(binnaryFile));
        } catch (Exception e) {
            // The bean stays usable without a pack; ConnectorPresetsController.getSavedPreset
            // returns null in that case.
            LOGGER.error("Failed to load connector from pack", e);
        }
    }
}
