/*
 * Shows one ranking list for a chosen period and order. The constructor turns the period label
 * into the request value and sets the initial status from the repository's paging state. Load then
 * starts a topic request whose callback stores the books.
 */
package com.calvoto.ui.adapter;

import android.content.Context;

import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.model.RankItem;
import com.calvoto.model.SearchFilter;
import com.calvoto.net.BaseRequest;
import com.calvoto.net.BookByTopicRequest;
import com.calvoto.net.RequestSpec;

import java.util.List;

public final class RankAdapter extends BaseBookAdapter {
    
   RankItem category;
   String period;
   SearchFilter order;
   
    public RankAdapter(Context context,RankItem category,String period,SearchFilter order) {
        super(context);
        this.category = category;
        // Four fixed labels map to day, week, month and all; any other value, null included, falls
        // back to all.
        if("今日".equals(period)){
            this.period = "day";
        }else if("本周".equals(period)){
            this.period = "week";
        }else if("本月".equals(period)){
            this.period = "month";
        }else if("全部".equals(period)){
            this.period = "all";
        }else{
            this.period = "all";
        }
        this.order = order;
        // Paging is keyed by category.id plus period plus order, while getCacheKey and getBooks
        // use category.name. For example, id "7", period "week" and an order that prints as "hot"
        // give "7weekhot", and the callback builds the same key.
        if(BookRepository.instance.canLoadMore(category.id+this.period+order.toString())){
            setStatus(LoadState.MORE);
        }else{
            setStatus(LoadState.NO_MORE);
        }
    }

    @Override
    public final BaseRequest createLoader() {
        return new BookByTopicRequest(new RankLoadCallback(this),category.id,period,order);
    }
    
    @Override
    public final String getCacheKey() {
        return category.name+period+order.toString();
    }
    
    @Override
    public final void load() {
        super.load();
        createLoader().execute(new RequestSpec[0]);
    }

    @Override
    public final List getBooks() {
        return BookRepository.instance.getBookIds(category.name+period+order.toString());
    }

}
