// 活期宝页面：读取地址 # 后面用 "&&" 连接的参数（mobileKey、uToken、cToken、sdk、customerNo、time、
// loginKey、userName、p0、goPage），按 goPage 打开对应页面，用 action:// 地址调用原生功能。
var params = {};
location.hash.substring(1).split('&&').forEach(function (pair) {
  var i = pair.indexOf('=');
  if (i > 0) params[pair.substring(0, i)] = decodeURIComponent(pair.substring(i + 1));
});

function go(url) { location.href = url; }

// 原生在返回键时调用：页内有上一页就回到首页，否则交给原生返回
function nativeBack() {
  if (params.goPage && params.goPage !== 'index') {
    params.goPage = 'index';
    show();
  } else {
    go('action://backToNative');
  }
}

// 原生在银行卡验证成功后调用
function action_callback_bankcard(ok) {
  document.getElementById('page').textContent = ok ? '银行卡验证成功' : '银行卡验证失败';
}

// 转入页面关闭时原生按页面给出的回调名调用
function transferDone() {
  document.getElementById('page').textContent = '转入完成';
}

function show() {
  var page = (params.goPage || 'index').split('/');
  var names = { index: '首页', recharge: '存入', norWit: '普通取出', fastWit: '快速取出', witGuide: '取出指南' };
  document.getElementById('page').textContent = (names[page[0]] || page[0]) + (page[2] ? ' · ' + page[2] + '(' + page[1] + ')' : '');
  document.getElementById('user').textContent = params.customerNo ? '客户号 ' + params.customerNo : '未登录';
}

window.onload = function () {
  show();
  var server = (window.nativeFeatures && window.nativeFeatures.server) || '';
  document.getElementById('withdraw').onclick = function () { params.goPage = 'norWit'; show(); return false; };
  document.getElementById('bankcard').onclick = function () {
    go('action://bankcard?accountNo=1&&bankCode=002&&bankName=' + encodeURIComponent('工商银行') + '&&bankCardNo=6222000000000001');
    return false;
  };
  document.getElementById('huodong').onclick = function () {
    var data = { image: '', url: server + '/huodong/index.html?uid=', url2: server + '/huodong/index.html?uid=',
      url3: server + '/huodong/index.html?uid=', type: '1', jieKouURL: server + '/huodong/lottery.aspx?uid=',
      shareData: { pic: server + '/adimg/A2.png', title: '活期宝活动', content: '来抽奖', url: server + '/huodong/index.html' } };
    go('action://huodong?data=' + encodeURIComponent(JSON.stringify(data)));
    return false;
  };
  go('action://removeLoading');
};
