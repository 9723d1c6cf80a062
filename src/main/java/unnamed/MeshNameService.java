/*
 * Saves and reads one JSON record per mesh under the key "net_name" through TuyaMeshRecords. Both
 * calls are asynchronous, and results reach the listener only through the callbacks.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.braralor.Blueview.deal.SaveDataListener;
import com.braralor.Blueview.model.Mesh;
import com.braralor.Blueview.ui.interfaces.ReQuestMeshNetNameListener;
import com.tuya.smart.sdk.TuyaMeshRecords;
import com.tuya.smart.sdk.api.IResultCallback;

/**
 * Keeps each cloud mesh's names (MeshNetNameBean: netId, localName, meshName) in the cloud, so
 * another login finds the mesh's local name again.
 */
public class MeshNameService {
    private static final String KEY = "net_name";
    private static MeshNameService instance;

    public static synchronized MeshNameService getInstance() {
        if (instance == null) {
            instance = new MeshNameService();
        }
        return instance;
    }

    public void saveMesh(Mesh mesh, final SaveDataListener listener) {
        MeshNetNameBean bean = new MeshNetNameBean();
        bean.netId = mesh.netId;
        bean.localName = mesh.localName;
        // The Mesh's netName is stored in the bean's meshName field.
        bean.meshName = mesh.netName;
        TuyaMeshRecords.put(mesh.netId, KEY, JSON.toJSONString(bean), new IResultCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(String code, String error) {
                // Passes on both the code and the message. queryNetName's failure path passes only
                // the message.
                listener.onError(code, error);
            }
        });
    }

    public void queryNetName(String netId, final ReQuestMeshNetNameListener listener) {
        TuyaMeshRecords.get(netId, KEY, new TuyaMeshRecords.Callback() {
            @Override
            public void onSuccess(String value) {
                // A mesh with no saved record is reported through onFail, the same way as a
                // network error, rather than as an empty bean.
                if (value == null) {
                    listener.onFail("no name saved for this mesh");
                } else {
                    listener.onSuccess(JSON.parseObject(value, MeshNetNameBean.class));
                }
            }

            @Override
            public void onError(String code, String error) {
                listener.onFail(error);
            }
        });
    }
}
