/*
 * Sends the user's disclaimer answers to the server. When the transport client is online, each
 * accepted disclaimer is recorded in the platform disclaimer controller by type id. Each is also
 * converted to a transport Disclaimer keyed by its id. All of them go together in one
 * DisclaimerAcceptRequestMessage through controlRequest. With no transport or when offline,
 * nothing happens, not even the local record.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;
import com.dalralix.dds3.transport.msg.dfs.Disclaimer;
import com.dalralix.dds3.transport.msg.dfs.DisclaimerAcceptAnswer;
import com.dalralix.dds3.transport.msg.dfs.DisclaimerAcceptRequestMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisclaimersAcceptedAction extends AppActionEvent {

    private static final long serialVersionUID = 3598098481393193837L;
    private static final Logger LOGGER = LoggerFactory.getLogger(DisclaimersAcceptedAction.class);

    private final Set< PlatformDisclaimer > acceptedDisclaimers;

    public DisclaimersAcceptedAction(Object source, Set< PlatformDisclaimer > acceptedDisclaimers) {
        super(source, false, false);
        this.acceptedDisclaimers = acceptedDisclaimers;
    }

    @Override
    public void doAction() {
        GreedTransportClient transport = (GreedTransportClient) GreedContext.get(GreedContext.TRANSPORT_CLIENT);
        // A missing or offline transport skips both local recording and sending, with no log.
        if (transport != null && transport.isOnline()) {
            PlatformDisclaimerController disclaimerController = PlatformServiceProvider.getInstance().getDisclaimerController();
            DisclaimerAcceptRequestMessage request = new DisclaimerAcceptRequestMessage();
            Map< Long, Disclaimer > disclaimerMap = new HashMap<>();
            // If two entries share an id, the later one overwrites the earlier in the map. Both
            // are still passed to the controller.
            for (final PlatformDisclaimer ad : acceptedDisclaimers) {
                Disclaimer disclaimer = convert(ad);
                // The local controller is updated for every entry before the request is sent,
                // including entries whose accepted flag is false.
                disclaimerController.acceptDisclaimer(ad.getTypeId(), ad.isAccepted());
                disclaimerMap.put(ad.getId(), disclaimer);
            }
            request.setAcceptedDisclaimers(disclaimerMap);
            // One request carries the whole map. Its outcome is not checked here.
            transport.controlRequest(request);
            LOGGER.info("Disclaimer Accepted Request is sent to server: {} ", request);
            LOGGER.info("Disclaimers accepted: {} ", disclaimerMap.keySet());
        }
    }

    /**
     * An explicit answer wins over the accepted flag. Answer 1 gives YES and copies company and
     * position. Any other number, for example 0, gives NO and leaves them unset. With a null
     * answer, YES or NO follows isAccepted, and company and position stay unset.
     */
    private Disclaimer convert(PlatformDisclaimer ad) {
        Disclaimer disclaimer = new Disclaimer();
        DisclaimerAcceptAnswer answer;
        if (ad.getAnswer() != null) {
            answer = DisclaimerAcceptAnswer.NO;
            if (ad.getAnswer().intValue() == 1) {
                answer = DisclaimerAcceptAnswer.YES;
                disclaimer.setCompany(ad.getCompany());
                disclaimer.setPosition(ad.getPosition());
            }
        } else {
            answer = ad.isAccepted() ? DisclaimerAcceptAnswer.YES : DisclaimerAcceptAnswer.NO;
        }
        disclaimer.setAnswer(answer);
        return disclaimer;
    }

}
