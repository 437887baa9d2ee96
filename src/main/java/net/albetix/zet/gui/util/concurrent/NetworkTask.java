/*
 * Specialises AsyncTask for requests that return a Packet, so a handler's onSuccess sees only
 * packets whose code equals OK.
 */
package net.albetix.zet.gui.util.concurrent;

import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.network.NetworkException;
import net.albetix.zet.shared.network.NetworkCodes;
import net.albetix.zet.shared.network.Packet;

public abstract class NetworkTask extends AsyncTask<Packet> {

    public NetworkTask(ZetApplication application) {
        super(application);
    }

    protected abstract Packet request() throws Exception;

    /**
     * Any exception from request is printed and rethrown as ERROR_UNKNOWN. A response with any
     * other code than OK is thrown with that code, which AsyncTask.run reports through onFail.
     */
    @Override
    public Packet execute() throws NetworkException {
        Packet response;
        try {
            response = request();
        } catch (Exception ex) {
            context.printException(ex);
            throw new NetworkException(NetworkCodes.ERROR_UNKNOWN, ex);
        }
        if (response.code != NetworkCodes.OK) {
            throw new NetworkException(response.code);
        } else {
            return response;
        }
    }

}
