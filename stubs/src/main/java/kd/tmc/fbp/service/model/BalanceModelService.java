// Stand-in of the base library: running balances, read from the data file's "balances" records
// (type, account, currency, amount); an account without one has a zero balance.
package kd.tmc.fbp.service.model;

import java.math.BigDecimal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kd.bos.stub.Store;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;

public class BalanceModelService {
    public BizBalanceModelBean getRunningBalance(String balanceType, Long accountId, Long currencyId) {
        for (JsonElement element : Store.section("balances")) {
            JsonObject balance = element.getAsJsonObject();
            if (balance.get("type").getAsString().equals(balanceType) && balance.get("account").getAsLong() == accountId
                    && balance.get("currency").getAsLong() == currencyId) {
                return new BizBalanceModelBean(balance.get("amount").getAsBigDecimal());
            }
        }
        return new BizBalanceModelBean(BigDecimal.ZERO);
    }
}
